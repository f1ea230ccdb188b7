/*
 * Copies the database to an SMB share using the server, domain, credentials and share name, with
 * the busy flag raised for the transfer.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.talnerex.today.services.cloud.SMBSync

internal suspend fun smbBackup(
    context: Context,
    server: String,
    domain: String,
    user: String,
    pass: String,
    share: String,
    networkOpBusy: MutableState<Boolean>,
    activeDialog: MutableState<NetworkDialog>
) {
    networkOpBusy.value = true
    val success = SMBSync(context).backupDatabaseToSMB(server, domain, user, pass, share)
    networkOpBusy.value = false
    // The dialog closes whether or not the backup succeeded; only the toast reports the result.
    activeDialog.value = NetworkDialog.NONE
    Toast.makeText(context, if (success) "SMB backup successful!" else "SMB backup failed. Check credentials and share name.", Toast.LENGTH_LONG).show()
}
