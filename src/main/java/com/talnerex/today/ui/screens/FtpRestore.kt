/*
 * Downloads the database from an FTP server with the same busy-flag and dialog handling as the
 * backup path. On success it asks the user to restart the app.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.talnerex.today.services.cloud.FTPSync
import org.apache.commons.net.ftp.FTP

internal suspend fun ftpRestore(
    context: Context,
    server: String,
    port: String,
    user: String,
    pass: String,
    networkOpBusy: MutableState<Boolean>,
    activeDialog: MutableState<NetworkDialog>
) {
    networkOpBusy.value = true
    // Port text that fails toIntOrNull, such as an empty field, uses the default FTP port.
    val success = FTPSync(context).restoreDatabaseFromFTP(server, port.toIntOrNull() ?: FTP.DEFAULT_PORT, user, pass)
    networkOpBusy.value = false
    activeDialog.value = NetworkDialog.NONE
    Toast.makeText(context, if (success) "FTP restore successful! Restart app." else "FTP restore failed.", Toast.LENGTH_LONG).show()
}
