/*
 * Defines the four bottom-bar tabs, each pairing a route taken from the matching Screen object
 * with a visible label and an icon.
 */
package com.talnerex.today.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Routes come from Screen rather than being repeated here, so renaming a Screen route also updates
 * its tab.
 */
sealed class BottomNavItem(val route: String, val title: String, val icon: ImageVector) {
    object Dashboard : BottomNavItem(Screen.Dashboard.route, "Today", Icons.Default.Home)
    object Groups : BottomNavItem(Screen.Groups.route, "Groups", Icons.Default.Person)
    object Tasks : BottomNavItem(Screen.Tasks.route, "Tasks", Icons.AutoMirrored.Filled.List)
    object Settings : BottomNavItem(Screen.Settings.route, "Settings", Icons.Default.Settings)
}
