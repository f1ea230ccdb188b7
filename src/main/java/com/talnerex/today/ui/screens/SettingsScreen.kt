/*
 * Settings screen with a profile header, notification, backup, legal and account sections, a
 * logout row and an about row, plus the plain text info pages. File backups run on the IO
 * dispatcher through BackupHelper: outgoing backups are built into one cache file and then shared
 * or copied, while incoming ones are copied into a temporary file, restored and deleted. Network
 * operations start when a row sets activeDialog; the when block at the end draws the matching
 * dialog and hands the entered values to ftpBackup, ftpRestore, smbBackup or cloudRestore.
 * networkOpBusy drives a progress dialog that cannot be dismissed. The info pages share InfoPage,
 * a scrolling column of paragraphs under an app bar with a back arrow.
 */
package com.talnerex.today.ui.screens

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.talnerex.today.ui.navigation.Screen
import com.talnerex.today.ui.viewmodels.AuthViewModel
import com.talnerex.today.ui.viewmodels.SettingsViewModel
import com.talnerex.today.utils.BackupHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun SettingsScreen(authViewModel: AuthViewModel, navController: NavController) {
    val context = LocalContext.current
    // Toasts follow the backups' IO work, so the scope (also handed to the backup rows) resumes on the main thread.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val settingsViewModel: SettingsViewModel = hiltViewModel()
    // Reading .value here subscribes the screen to authState, so it recomposes when the profile or
    // error message changes.
    val authState = authViewModel.authState.value
    val networkOpBusy = remember { mutableStateOf(false) }
    // NONE means no network dialog; only one of them can be open at a time.
    val activeDialog = remember { mutableStateOf(NetworkDialog.NONE) }
    val showDeleteAccountDialog = remember { mutableStateOf(false) }
    // One cache path is reused by share and by save, and each build overwrites it.
    val backupFile = remember { File(context.cacheDir, "today_backup.zip") }
    // Keyed on Unit, so the profile is requested once on entry, and only when none is loaded.
    LaunchedEffect(Unit) { if (authState.userProfile == null) authViewModel.getUserProfile() }

    // popUpTo the graph id with inclusive empties the back stack, so Back cannot return to
    // settings after logout or account deletion.
    val toLogin: () -> Unit = { navController.navigate(Screen.Login.route) { popUpTo(navController.graph.id) { inclusive = true } } }
    // Returns the Job from launch, matching the () -> Job parameter of the backup rows.
    val shareDbViaAndroid = {
        scope.launch {
            // The backup is built off the main thread; a false result leads to the failure toast.
            if (withContext(Dispatchers.IO) { BackupHelper.createFullBackup(context, backupFile) }) {
                // The authority is the package name plus ".provider", which must match the
                // FileProvider the app declares; the read-grant flag lets the chosen app open the
                // file.
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", backupFile)
                val send = Intent(Intent.ACTION_SEND).setType("application/zip").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(send, "Share backup"))
            } else {
                Toast.makeText(context, "Backup failed", Toast.LENGTH_SHORT).show()
            }
        }
    }
    // CreateDocument yields null when the user cancels, and then nothing happens; otherwise a
    // fresh backup is built in the cache and copied to the chosen location.
    val backupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        uri?.let {
            scope.launch {
                val copied = withContext(Dispatchers.IO) {
                    if (BackupHelper.createFullBackup(context, backupFile)) copyBackupTo(backupFile, context, it) else null
                }
                // A null from the IO block, either from a failed build or from copyBackupTo,
                // counts as failure.
                Toast.makeText(context, if (copied != null) "Backup saved" else "Backup failed", Toast.LENGTH_SHORT).show()
            }
        }
    }
    // OpenDocument yields null on cancel; a chosen file is first copied into a temporary cache
    // file, because the restore helper takes a File.
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            scope.launch {
                val restored = withContext(Dispatchers.IO) {
                    val temp = File(context.cacheDir, "today_restore.zip")
                    context.contentResolver.openInputStream(it)?.use { input -> temp.outputStream().use { out -> input.copyTo(out) } }
                    // also deletes the temporary copy after the restore has returned, whatever its
                    // result.
                    BackupHelper.restoreFullBackup(context, temp).also { temp.delete() }
                }
                Toast.makeText(context, if (restored) "Restore successful! Restart app." else "Restore failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Column(Modifier.fillMaxWidth().clickable { navController.navigate("edit_profile") }.padding(24.dp)) {
                // ifBlank turns a blank name into null, so both a missing and a blank name show
                // "Your profile".
                Text(authState.userProfile?.fullName?.ifBlank { null } ?: "Your profile", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text(authState.userProfile?.email.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text("Edit profile", color = MaterialTheme.colorScheme.primary)
            }
        }
        // The item is invoked with the LazyItemScope as this.
        item { NotificationsItem(settingsViewModel, context)(this) }
        // The CreateDocument launcher's result type is nullable; the unchecked cast fits it to the
        // non-null Uri the backup rows expect.
        @Suppress("UNCHECKED_CAST")
        val launcher = backupLauncher as ManagedActivityResultLauncher<String, Uri>
        item { BackupRestoreItem(shareDbViaAndroid, launcher, scope, networkOpBusy, authState, context, activeDialog)(this) }
        item {
            PrivacyTermsItem(
                onNavigateToPrivacy = { navController.navigate(Screen.PrivacyPolicy.route) },
                onNavigateToTerms = { navController.navigate(Screen.TermsOfUse.route) }
            )(this)
        }
        item { AccountManagementItem(showDeleteAccountDialog)(this) }
        item {
            Spacer(Modifier.height(16.dp))
            SettingsSectionBox {
                // Logout gets toLogin as its callback, which clears the back stack.
                SettingsRow(Icons.AutoMirrored.Filled.Logout, "Log Out", onClick = { authViewModel.logout(toLogin) })
            }
        }
        item { with(AboutLazyItem { navController.navigate(Screen.AboutUs.route) }) { Content() } }
    }

    // Exactly one branch runs per composition, chosen by the current activeDialog value.
    when (activeDialog.value) {
        NetworkDialog.RESTORE_OPTIONS -> AlertDialog(
            onDismissRequest = { activeDialog.value = NetworkDialog.NONE },
            title = { Text("Restore from") },
            text = {
                Column {
                    // The options dialog is closed before the picker opens; both types are offered
                    // so zip files labelled as generic binary can still be picked.
                    TextButton(onClick = { activeDialog.value = NetworkDialog.NONE; restoreLauncher.launch(arrayOf("application/zip", "application/octet-stream")) }) { Text("A file") }
                    TextButton(onClick = { activeDialog.value = NetworkDialog.FTP_RESTORE }) { Text("FTP server") }
                    // The dialog closes first and cloudRestore then runs in the screen's scope.
                    TextButton(onClick = { activeDialog.value = NetworkDialog.NONE; scope.launch { cloudRestore(authState, context, networkOpBusy) } }) { Text("Cloud") }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { activeDialog.value = NetworkDialog.NONE }) { Text("Cancel") } }
        )
        NetworkDialog.FTP_BACKUP, NetworkDialog.FTP_RESTORE -> {
            // One branch serves both FTP modes; this flag picks the title and the function called.
            val backup = activeDialog.value == NetworkDialog.FTP_BACKUP
            // Port defaults to "21"; the four trimmed values come back in label order and are
            // destructured as server, port, user and password.
            CredentialsDialog(if (backup) "FTP Backup" else "FTP Restore", listOf("Server", "Port", "Username", "Password"), listOf("", "21", "", ""),
                onDismiss = { activeDialog.value = NetworkDialog.NONE }) { (server, port, user, pass) ->
                scope.launch {
                    if (backup) ftpBackup(context, server, port, user, pass, networkOpBusy, activeDialog)
                    else ftpRestore(context, server, port, user, pass, networkOpBusy, activeDialog)
                }
            }
        }
        // Values arrive in label order, so values[0] to values[4] are server, domain, username,
        // password and share.
        NetworkDialog.SMB_BACKUP -> CredentialsDialog("SMB Backup", listOf("Server", "Domain", "Username", "Password", "Share"), listOf("", "", "", "", ""),
            onDismiss = { activeDialog.value = NetworkDialog.NONE }) { values ->
            scope.launch { smbBackup(context, values[0], values[1], values[2], values[3], values[4], networkOpBusy, activeDialog) }
        }
        NetworkDialog.NONE -> {}
    }
    // An empty onDismissRequest means back or an outside tap cannot close it; it goes away only
    // when networkOpBusy turns false.
    if (networkOpBusy.value) {
        AlertDialog(onDismissRequest = {}, confirmButton = {}, title = { Text("Working…") }, text = { CircularProgressIndicator() })
    }
    if (showDeleteAccountDialog.value) {
        // Remembered inside the if, so the password is dropped when the dialog closes and
        // reopening starts empty.
        var password by remember { mutableStateOf("") }
        // The dialog closes only through the callback given to deleteAccount, which also goes to
        // login, or through Cancel or dismiss.
        AlertDialog(
            onDismissRequest = { showDeleteAccountDialog.value = false },
            title = { Text("Delete Account") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("This removes your account and all your data. Enter your password to confirm.")
                    OutlinedTextField(password, { password = it }, label = { Text("Password") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                    // Any auth error, for example from the delete attempt, is shown inside the
                    // dialog.
                    authState.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                TextButton(onClick = { authViewModel.deleteAccount(password) { showDeleteAccountDialog.value = false; toLogin() } }) {
                    Text("Delete", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { showDeleteAccountDialog.value = false }) { Text("Cancel") } }
        )
    }
}

@Composable
private fun CredentialsDialog(title: String, labels: List<String>, initial: List<String>, onDismiss: () -> Unit, onConfirm: (List<String>) -> Unit) {
    // One state per initial value, remembered without a key; labels and initial must have the same
    // length because values[i] is read for each label.
    val values = remember { initial.map { mutableStateOf(it) } }
    // Start passes every value trimmed, in label order; the dialog does not close itself, so
    // closing is left to onDismiss or to the work that onConfirm starts.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                labels.forEachIndexed { i, label ->
                    OutlinedTextField(values[i].value, { values[i].value = it }, label = { Text(label) }, singleLine = true,
                        visualTransformation = if (label == "Password") PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None)
                }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(values.map { it.value.trim() }) }) { Text("Start") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun InfoPage(title: String, navController: NavController, paragraphs: List<String>) {
    Scaffold(topBar = {
        TopAppBar(title = { Text(title) }, navigationIcon = {
            IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        })
    }) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each string becomes its own paragraph, spaced 12 dp apart by the column.
            paragraphs.forEach { Text(it) }
        }
    }
}

/**
 * Privacy text shown through InfoPage.
 */
@Composable
fun PrivacyPolicyScreen(navController: NavController) = InfoPage("Privacy Policy", navController, listOf(
    "ToDay keeps your tasks, categories and photos on your device.",
    "Your account (name, email, phone and profile photo) is kept on the ToDay server so that groups can find you. Posts you share to a group are stored there too and are seen by its members.",
    "Backups go only where you send them: a file you choose, your FTP or SMB server, or the ToDay server.",
    "Deleting your account removes your profile from the server and all data from this device."
))

/**
 * Terms text shown through InfoPage.
 */
@Composable
fun TermsOfUseScreen(navController: NavController) = InfoPage("Terms of Use", navController, listOf(
    "Use ToDay to plan your own tasks and to share them with people who agreed to join your groups.",
    "Do not post content that is unlawful or abusive. Members can report posts and block users.",
    "You are responsible for keeping your password and your backups safe.",
    "The app is provided as it is, without warranty."
))

/**
 * About text shown through InfoPage.
 */
@Composable
fun AboutUsScreen(navController: NavController) = InfoPage("About Us", navController, listOf(
    "ToDay is a to-do app for your day: tasks with categories, reminders, repeats and photos, and groups to share them with.",
    "Version 2.4.0 (Build 108)"
))

@Composable
fun SuperAdminScreen() {
    Text("Super Admin", style = MaterialTheme.typography.headlineMedium, modifier = Modifier.padding(24.dp))
}
