/*
 * Draws the backup-and-restore part of a settings list by passing every constructor value,
 * unchanged, to BackupRestoreContent inside a section box. The item has no logic of its own. The
 * share action, document launcher, coroutine scope, auth state, context and both MutableState
 * holders come from the caller and are shared with the content.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talnerex.today.ui.viewmodels.AuthState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * networkOpBusy and activeDialog are MutableState references, so any value the content writes to
 * them is seen by the caller that created them. The launcher takes a String input and returns a
 * Uri result.
 */
class BackupRestoreItem(
    private val shareDbViaAndroid: () -> Job,
    private val backupLauncher: ManagedActivityResultLauncher<String, Uri>,
    private val scope: CoroutineScope,
    private val networkOpBusy: MutableState<Boolean>,
    private val authState: AuthState,
    private val context: Context,
    private val activeDialog: MutableState<NetworkDialog>
) {

    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope
    ) {
        Spacer(Modifier.height(16.dp))
        SectionHeader("Backup and Restore")
        SettingsSectionBox {

            // Arguments are forwarded by name, one to one, so a new parameter on
            // BackupRestoreContent must be added here and to the constructor.
            BackupRestoreContent(
                shareDbViaAndroid = shareDbViaAndroid,
                backupLauncher = backupLauncher,
                scope = scope, networkOpBusy = networkOpBusy, authState = authState, context = context, activeDialog = activeDialog
            )
        }
    }
}
