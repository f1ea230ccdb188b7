/*
 * Building blocks of the settings screen: an upper-case section header, a rounded translucent box
 * that stacks rows, an icon row with optional subtitle and chevron, and a divider inset to line up
 * with the row titles. BackupRestoreContent builds the backup section from these rows. Most of its
 * rows only set activeDialog, which the settings screen reads to draw the matching dialog; the
 * file rows call the launcher or lambda handed in, and only cloud backup does its work here,
 * raising networkOpBusy around the upload so the screen shows a progress dialog.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnerex.today.services.cloud.CloudSync
import com.talnerex.today.ui.viewmodels.AuthState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun SectionHeader(title: String) {
    Text(
        text = title.uppercase(),
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp
    )
}

@Composable
fun SettingsSectionBox(content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
    ) {
        Column(content = content)
    }
}

@Composable
fun SettingsRow(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    showChevron: Boolean = false,
    iconColor: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(36.dp).background(iconColor, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center
        ) {
            // With the default contentColor the icon is tinted primary; any other color, for
            // example an error color for a destructive row, tints icon and title alike. Passing
            // onSurface explicitly counts as the default.
            Icon(icon, contentDescription = null, tint = if (contentColor == MaterialTheme.colorScheme.onSurface) MaterialTheme.colorScheme.primary else contentColor)
        }
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = contentColor, fontWeight = FontWeight.Medium)
            subtitle?.let { Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        if (showChevron) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
fun SettingsDivider() {
    // 68 dp is the row's 16 dp padding plus the 36 dp icon tile plus the 16 dp spacer, so the line
    // starts under the title text.
    HorizontalDivider(modifier = Modifier.padding(start = 68.dp), color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
}

/**
 * The backup rows: share, save to a file, restore (file, FTP or cloud), FTP, SMB and cloud
 * backup. Dialogs open through activeDialog, which the settings screen draws.
 */
@Composable
fun ColumnScope.BackupRestoreContent(
    shareDbViaAndroid: () -> Job,
    backupLauncher: ManagedActivityResultLauncher<String, Uri>,
    scope: CoroutineScope,
    networkOpBusy: MutableState<Boolean>,
    authState: AuthState,
    context: Context,
    activeDialog: MutableState<NetworkDialog>
) {
    // The Job returned by the lambda is not kept; the click only starts the work.
    SettingsRow(Icons.Default.Share, "Share Backup", "Send a backup through another app", onClick = { shareDbViaAndroid() })
    SettingsDivider()
    // The string is the file name suggested to the document picker.
    SettingsRow(Icons.Default.Save, "Save Backup to File", "Choose where to keep the backup", onClick = { backupLauncher.launch("today_backup.zip") })
    SettingsDivider()
    SettingsRow(Icons.Default.Restore, "Restore Backup", "From a file, FTP or the cloud", onClick = { activeDialog.value = NetworkDialog.RESTORE_OPTIONS })
    SettingsDivider()
    SettingsRow(Icons.Default.Storage, "FTP Backup", "Upload to an FTP server", onClick = { activeDialog.value = NetworkDialog.FTP_BACKUP })
    SettingsDivider()
    SettingsRow(Icons.Default.Folder, "SMB Backup", "Copy to a network share", onClick = { activeDialog.value = NetworkDialog.SMB_BACKUP })
    SettingsDivider()
    SettingsRow(Icons.Default.CloudUpload, "Cloud Backup", "Keep a copy on the ToDay server", onClick = {
        scope.launch {
            // Without a signed-in profile the backup is stored under the id "anonymous".
            val uid = authState.userProfile?.uid ?: "anonymous"
            // The flag is raised before the upload and cleared after it returns, which shows and
            // then hides the settings screen's progress dialog.
            networkOpBusy.value = true
            // A new CloudSync is created for each click.
            val success = CloudSync(context).backupDatabaseToCloud(uid)
            networkOpBusy.value = false
            Toast.makeText(context, if (success) "Cloud backup successful!" else "Cloud backup failed", Toast.LENGTH_SHORT).show()
        }
    })
}
