/*
 * Builds the app's root Compose navigation. It picks a start route from the login state, hosts
 * every screen route in one NavHost, and shows a bottom bar only on the four top-level routes. The
 * launching activity intent is read first, capturing shared image or text or a notification task
 * id into state that is passed only to the dashboard. One AuthViewModel instance is handed to most
 * screens and also drives a global invitation dialog. Accepting an invite answers it, joins the
 * group through GroupsViewModel and then opens Groups, while AppBottomNavigation switches tabs
 * with saved and restored back stacks.
 */
package com.talnerex.today.ui.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.NavHostController
import com.talnerex.today.ui.screens.*
import com.talnerex.today.ui.viewmodels.AuthViewModel
import com.talnerex.today.ui.viewmodels.GroupsViewModel

/**
 * Root composable that owns the NavController, the intent-derived state and the invitation dialog,
 * and wraps the NavHost in a Scaffold.
 */
@Composable
fun MainAppNavigation() {
    // One remembered controller serves the NavHost, the bottom bar and the dialog's accept action,
    // so all of them act on the same back stack.
    val navController = rememberNavController()
    val context = LocalContext.current
    // If the context is not an Activity, this is null, the intent is null below, no share matches
    // and taskId falls back to -1.
    val activity = context as? Activity
    
    // State to hold shared data or a notification target from the launching intent
    var sharedImageUri by remember { mutableStateOf<String?>(null) }
    // Holds the shared text until recomposition passes it to DashboardScreen; it is only ever set
    // here, never cleared.
    var sharedText by remember { mutableStateOf<String?>(null) }
    // Holds the notification task id; nothing in this function resets it, so Dashboard keeps
    // receiving the same id.
    var notificationTaskId by remember { mutableStateOf<Int?>(null) }

    // Handle the launching intent whenever it changes
    LaunchedEffect(activity?.intent) {
        // The effect is keyed on the intent object, so changing the action or removing an extra in
        // place does not run it again.
        val intent = activity?.intent
        // Handle Share Intent
        if (intent?.action == Intent.ACTION_SEND) {
            // Matches any image subtype such as image/png or image/jpeg; of the text types only
            // exactly text/plain is read, and other share types leave both values null.
            if (intent.type?.startsWith("image/") == true) {
                // A share without EXTRA_STREAM leaves sharedImageUri null.
                val imageUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                sharedImageUri = imageUri?.toString()
            } else if (intent.type == "text/plain") {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
            }
            // Clear intent action so the share is handled only once
            intent.action = Intent.ACTION_MAIN
        }

        // Handle Notification Deep Link
        val taskId = intent?.getIntExtra("notification_task_id", -1) ?: -1
        // -1 is the default for a missing extra, so a real task id of -1 cannot be delivered this
        // way.
        if (taskId != -1) {
            notificationTaskId = taskId
            // Consume the extra so it is handled only once
            intent?.removeExtra("notification_task_id")
        }
    }

    // Observed as state, so currentRoute and the bottom bar's visibility are recomputed after each
    // navigation.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    // This is the route pattern, e.g. "edit_task/{taskId}", not the filled-in path, so the
    // membership test against bottomBarRoutes compares patterns.
    val currentRoute = currentDestination?.route

    // Screens where the bottom bar should be visible
    val bottomBarRoutes = listOf(
        Screen.Dashboard.route,
        Screen.Tasks.route,
        Screen.Groups.route,
        Screen.Settings.route
    )

    // Global Invitation Listener
    val authViewModel: AuthViewModel = hiltViewModel()
    val authState = authViewModel.authState.value
    val userProfile = authState.userProfile
    
    // Start listening for invites when profile is available
    LaunchedEffect(userProfile?.email) {
        // Keyed on the email, so the listener starts when the email first becomes non-null and
        // again whenever it changes; with a null email nothing starts.
        if (authState.userProfile?.email != null) {
            authViewModel.startInvitationListener()
        }
    }
    
    // Global Invitation Dialog
    val groupsViewModel: GroupsViewModel = hiltViewModel()
    // The dialog stays up while latestInvite is non-null; the empty onDismissRequest means a back
    // press or an outside tap does not close it, so it goes away only when the view model clears
    // latestInvite.
    authState.latestInvite?.let { invite ->
        AlertDialog(
            onDismissRequest = { /* Cannot dismiss without response */ },
            shape = RoundedCornerShape(16.dp),
            icon = {
                Icon(
                    imageVector = Icons.Default.Group,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(32.dp)
                )
            },
            title = { 
                Text(
                    text = "✨ New Invitation",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Text(
                    text = "You've been invited to join '${invite["groupName"]}' by ${invite["inviterEmail"]}. Would you like to join?",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        authViewModel.respondToInvite(invite["id"] as String, true) {
                            // Runs only when respondToInvite calls back, so joining and navigation
                            // follow the accepted response. The id and groupName entries must be
                            // Strings, while a missing memberEmails or inviterEmail becomes "" and
                            // a missing picture becomes null.
                            groupsViewModel.joinGroup(
                                name = invite["groupName"] as String,
                                members = (invite["memberEmails"] as? String) ?: "",
                                photoUri = invite["profilePictureUri"] as? String,
                                ownerEmail = (invite["inviterEmail"] as? String) ?: ""
                            )
                            // Navigate to Groups screen after joining
                            navController.navigate(Screen.Groups.route)
                        }
                    }
                ) {
                    Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Accept", fontWeight = FontWeight.SemiBold)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        authViewModel.respondToInvite(invite["id"] as String, false) { }
                    }
                ) {
                    // Decline answers false with an empty callback, so no join and no navigation
                    // follow.
                    Icon(Icons.Default.Close, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Decline")
                }
            }
        )
    }

    // The Scaffold's inner padding is applied to the NavHost so content is not drawn under the
    // bottom bar.
    Scaffold(
        bottomBar = {
            if (currentRoute in bottomBarRoutes) {
                // Shown only for Dashboard, Tasks, Groups and Settings; every other route,
                // including login and the task editors, has no bar.
                AppBottomNavigation(navController)
            }
        }
    ) { innerPadding ->
        val startDestination = remember {
            // remember has no keys, so the start route is decided once on first composition;
            // logging in or out later does not change it, and screens must navigate themselves.
            if (authViewModel.isUserLoggedIn()) {
                Screen.Dashboard.route
            } else {
                Screen.Login.route
            }
        }

        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = Modifier.padding(innerPadding)
        ) {
            composable(Screen.Login.route) {
                LoginScreen(
                    authViewModel = authViewModel,
                    navController = navController
                )
            }

            composable(Screen.Register.route) {
                RegisterScreen(
                    authViewModel = authViewModel,
                    navController = navController
                )
            }

            // A literal route string rather than a Screen constant, so callers must navigate with
            // this exact text.
            composable("forgot_password") {
                ForgotPasswordScreen(
                    authViewModel = authViewModel,
                    navController = navController
                )
            }

            // Also a literal route that callers must match exactly.
            composable("verify_email") {
                VerifyEmailScreen(
                    authViewModel = authViewModel,
                    navController = navController
                )
            }

            // Dashboard is the only destination that receives the share and notification values.
            composable(Screen.Dashboard.route) {
                DashboardScreen(
                    viewModel = authViewModel,
                    sharedImageUri = sharedImageUri,
                    navController = navController,
                    notificationTaskId = notificationTaskId,
                    sharedText = sharedText
                )
            }
            
            composable(Screen.Tasks.route) {
                TasksScreen(
                    viewModel = authViewModel,
                    navController = navController
                )
            }
            
            // Both query arguments are optional and default to "", so plain "create_task" matches,
            // as does "create_task?sharedText=hello"; values with reserved characters must be
            // URI-encoded by the caller.
            composable(
                route = "create_task?sharedImageUri={sharedImageUri}&sharedText={sharedText}",
                arguments = listOf(
                    navArgument("sharedImageUri") { 
                        type = NavType.StringType
                        defaultValue = ""
                    },
                    navArgument("sharedText") {
                        type = NavType.StringType
                        defaultValue = ""
                    }
                )
            ) {
                CreateTaskScreen(
                    navController = navController
                )
            }

            // taskId is a required Int path argument: "edit_task/7" yields 7, while a non-numeric
            // segment does not match this route.
            composable(
                route = "edit_task/{taskId}",
                arguments = listOf(
                    navArgument("taskId") { type = NavType.IntType }
                )
            ) {
                EditTaskScreen(
                    navController = navController
                )
            }

            composable(Screen.Groups.route) {
                GroupsScreen()
            }
            
            composable(Screen.Settings.route) {
                SettingsScreen(
                    authViewModel = authViewModel,
                    navController = navController
                )
            }

            composable("edit_profile") {
                EditProfileScreen(
                    authViewModel = authViewModel,
                    navController = navController
                )
            }

            composable(Screen.SuperAdmin.route) {
                SuperAdminScreen()
            }

            composable(Screen.PrivacyPolicy.route) {
                PrivacyPolicyScreen(navController)
            }

            composable(Screen.TermsOfUse.route) {
                TermsOfUseScreen(navController)
            }

            composable(Screen.AboutUs.route) {
                AboutUsScreen(navController)
            }
        }
    }
}

/**
 * Bottom bar whose items navigate between the top-level routes while keeping each tab's back
 * stack.
 */
@Composable
fun AppBottomNavigation(navController: NavHostController) {
    // The list order sets the left-to-right order of the bar items.
    val items = listOf(
        BottomNavItem.Dashboard,
        BottomNavItem.Tasks,
        BottomNavItem.Groups,
        BottomNavItem.Settings
    )

    NavigationBar {
        // Observed inside the bar so the selected item follows navigation done from anywhere,
        // including the dialog's jump to Groups.
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        val currentDestination = navBackStackEntry?.destination

        items.forEach { item ->
            val isSelected = currentDestination?.hierarchy?.any { it.route == item.route } == true
            NavigationBarItem(
                selected = isSelected,
                onClick = {
                    navController.navigate(item.route) {
                        // Popping back to the start destination with saveState keeps repeated tab
                        // switches from piling up entries while storing the popped tab's stack;
                        // launchSingleTop avoids a duplicate when the current tab is tapped, and
                        // restoreState brings back the target tab's saved stack.
                        popUpTo(navController.graph.findStartDestination().id) {
                            saveState = true
                        }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = { Icon(item.icon, contentDescription = null) },
                label = { Text(item.title) }
            )
        }
    }
}
