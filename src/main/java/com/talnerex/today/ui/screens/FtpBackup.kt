/*
 * Uploads the database to an FTP server with the busy flag set during the transfer. It then closes
 * the open dialog and shows a long toast with the result.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.talnerex.today.services.cloud.FTPSync
import org.apache.commons.net.ftp.FTP

internal suspend fun ftpBackup(
    context: Context,
    server: String,
    port: String,
    user: String,
    pass: String,
    networkOpBusy: MutableState<Boolean>,
    activeDialog: MutableState<NetworkDialog>
) {
    networkOpBusy.value = true
    // A blank or non-numeric port, such as "abc", falls back to the default FTP port.
    val success = FTPSync(context).backupDatabaseToFTP(server, port.toIntOrNull() ?: FTP.DEFAULT_PORT, user, pass)
    networkOpBusy.value = false
    activeDialog.value = NetworkDialog.NONE
    Toast.makeText(context, if (success) "FTP backup successful!" else "FTP backup failed. Check credentials and server.", Toast.LENGTH_LONG).show()
}
