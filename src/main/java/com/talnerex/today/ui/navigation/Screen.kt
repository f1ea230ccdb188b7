/*
 * Lists the app's navigation destinations as singletons, each holding its route string; four of
 * them also back the bottom-bar tabs.
 */
package com.talnerex.today.ui.navigation

sealed class Screen(val route: String) {
    object Dashboard : Screen("dashboard")
    object Groups : Screen("groups")
    object Tasks : Screen("tasks")
    object Settings : Screen("settings")
    object Login : Screen("login")
    object Register : Screen("register")
    object SuperAdmin : Screen("super_admin")
    object TermsOfUse : Screen("terms_of_use")
    object PrivacyPolicy : Screen("privacy_policy")
    object AboutUs : Screen("about_us")
}
