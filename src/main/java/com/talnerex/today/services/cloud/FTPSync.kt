/*
 * Backs up the app's data to an FTP server as one ZIP archive and restores it from the same place.
 * A backup has BackupHelper build the archive in the cache directory and then uploads it. A
 * restore downloads the archive into a separate cache file and hands it to BackupHelper to unpack.
 * Each call runs on the IO dispatcher with its own FTPClient, uses passive mode and binary
 * transfer, and reports any exception as false instead of throwing. Both methods use the same
 * fixed remote file name, so a restore fetches what the last backup stored.
 */
package com.talnerex.today.services.cloud

import android.content.Context
import com.talnerex.today.utils.BackupHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient

class FTPSync(
    private val context: Context
) {

    suspend fun backupDatabaseToFTP(
        server: String,
        port: Int,
        user: String,
        pass: String
    ): Boolean = withContext(Dispatchers.IO) {

        // 1. Gather the local files into a ZIP
        val tempZipFile = File(context.cacheDir, "today_full_backup.zip")
        val success = BackupHelper.createFullBackup(context, tempZipFile)
        // Either a false result or a missing archive ends the backup before any connection is
        // opened.
        if (!success || !tempZipFile.exists()) return@withContext false

        // 2. Upload the ZIP to FTP
        val ftpClient = FTPClient()
        try {
            ftpClient.connect(server, port)
            ftpClient.login(user, pass)
            // Commons Net resets the data connection mode on every connect, so passive mode has to
            // be set after connect. Passive mode has the client open the data connection, which
            // usually gets through NAT and firewalls.
            ftpClient.enterLocalPassiveMode()
            // Binary type keeps the server from converting line endings, which would corrupt the
            // ZIP bytes.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE)

            val remoteFileName = "today_full_backup.zip"
            // storeFile returns false when the server refuses the transfer, and use closes the
            // input stream before the file is deleted.
            val uploaded = FileInputStream(tempZipFile).use { ftpClient.storeFile(remoteFileName, it) }

            // The local archive is removed whether or not the upload succeeded.
            tempZipFile.delete()
            return@withContext uploaded

        } catch (e: Exception) {
            e.printStackTrace()
            tempZipFile.delete()
            return@withContext false
        } finally {
            // The finally block runs after the return value has been chosen, so it only tears down
            // the session.
            if (ftpClient.isConnected) {
                // A dropped connection makes QUIT throw too; that must not replace the result.
                runCatching { ftpClient.logout() }
                ftpClient.disconnect()
            }
        }
    }

    suspend fun restoreDatabaseFromFTP(
        server: String,
        port: Int,
        user: String,
        pass: String
    ): Boolean = withContext(Dispatchers.IO) {

        val ftpClient = FTPClient()
        try {
            ftpClient.connect(server, port)
            ftpClient.login(user, pass)
            ftpClient.enterLocalPassiveMode()
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE)

            val tempZipFile = File(context.cacheDir, "temp_restore.zip")

            val remoteFileName = "today_full_backup.zip"
            // use closes the output stream, so the download is fully flushed before BackupHelper
            // reads it.
            val success = FileOutputStream(tempZipFile).use { ftpClient.retrieveFile(remoteFileName, it) }

            if (success) {
                // Unpack locally
                return@withContext BackupHelper.restoreFullBackup(context, tempZipFile)
            } else {
                // A refused transfer can still leave an empty or partial file, so it is removed
                // here.
                tempZipFile.delete()
                return@withContext false
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // tempZipFile is scoped inside the try block, so the same path is rebuilt here to
            // clear any partial download.
            File(context.cacheDir, "temp_restore.zip").delete()
            return@withContext false
        } finally {
            if (ftpClient.isConnected) {
                // A dropped connection makes QUIT throw too; that must not replace the result.
                runCatching { ftpClient.logout() }
                ftpClient.disconnect()
            }
        }
    }
}
