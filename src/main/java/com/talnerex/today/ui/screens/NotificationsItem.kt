/*
 * Draws the notification settings, where the user can pick, preview and reset one global reminder
 * tone kept by SettingsViewModel. The tone is collected as Compose state, so the subtitle and the
 * extra rows follow every change in the view model. Picking uses the system document picker and
 * saves the returned Uri. Preview turns the stored string back into a Uri and plays it with a
 * MediaPlayer.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talnerex.today.ui.viewmodels.SettingsViewModel

class NotificationsItem(
    private val settingsViewModel: SettingsViewModel,
    private val context: Context

) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope
    ) {
        // A null tone means no custom tone. It gives the "System default" subtitle and hides the
        // preview and reset rows.
        val globalTone by settingsViewModel.globalReminderTone.collectAsState()
        // OpenDocument takes an array of MIME types and returns null when the user cancels, and in
        // that case the let block does nothing.
        val toneLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.OpenDocument()
        ) { uri: Uri? ->
            uri?.let {
                try {
                    // A persistable read grant keeps access to the picked file after the app
                    // restarts, so it can be played later. Providers that do not offer this throw,
                    // which sends control to the catch.
                    context.contentResolver.takePersistableUriPermission(
                        it, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                    settingsViewModel.setGlobalReminderTone(it)

                    android.widget.Toast.makeText(context, "Global alarm tone saved!", android.widget.Toast.LENGTH_SHORT).show()

                } catch (e: Exception) {
                    // If the grant fails, the Uri is still saved and only the toast text differs.
                    settingsViewModel.setGlobalReminderTone(it)
                    android.widget.Toast.makeText(context, "Global alarm tone updated", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        SectionHeader("Notifications")

        SettingsSectionBox {

            SettingsRow(icon = Icons.Default.Notifications,
                title = "Default Alarm Tone",
                subtitle = if (globalTone != null) "Custom tone set" else "System default",

                onClick = {  toneLauncher.launch(arrayOf("audio/*"))  })

            if (globalTone != null) {
                SettingsDivider()
                SettingsRow(icon = Icons.Default.PlayArrow,
                    title = "Preview Tone",

                    onClick = { playPreview(globalTone,context)
                    })
                SettingsDivider()
                // Passing null clears the custom tone, which makes globalTone null, so this row
                // and the preview row leave on the next recomposition.
                SettingsRow(
                    icon = Icons.Default.Delete,
                    title = "Reset to Default",

                    onClick = { settingsViewModel.setGlobalReminderTone(null) },
                    iconColor = MaterialTheme.colorScheme.error.copy(0.1f),
                    contentColor = MaterialTheme.colorScheme.error
                )

            }
        }
    }

    /**
     * A null string does nothing. prepare() runs synchronously on the calling thread before
     * playback starts. The player is released when playback completes, or at once on any
     * exception.
     */
    private fun playPreview(uriStr: String?,context: Context) {
        uriStr?.let {
            val mp = android.media.MediaPlayer()
            try {
                mp.setDataSource(context, android.net.Uri.parse(it))

                mp.prepare()
                mp.start()

                mp.setOnCompletionListener { player -> player.release() }
            } catch (e: Exception) {
                // Releasing here frees the player when setDataSource or prepare fails, because the
                // completion listener is never set in that case.
                mp.release()
                android.widget.Toast.makeText(context, "Cannot play this file", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }

}
