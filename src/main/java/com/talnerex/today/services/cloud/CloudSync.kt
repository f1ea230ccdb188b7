/*
 * Moves a user's full backup zip to and from the app backend over HTTP, with the uid in the query
 * string. Both calls run on Dispatchers.IO, stage the zip in the cache directory, delete it in
 * finally, and turn any exception into false.
 */
package com.talnerex.today.services.cloud

import android.content.Context
import com.talnerex.today.data.repository.AuthRepositoryImpl
import com.talnerex.today.utils.BackupHelper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Full backups kept per user on the app's backend (cloud_backup.php).
 */
class CloudSync(
    private val context: Context
) {

    suspend fun backupDatabaseToCloud(uid: String): Boolean = withContext(Dispatchers.IO) {
        val zip = File(context.cacheDir, "today_cloud_backup.zip")
        try {
            // Bails out before any network call if the archive can't be built; finally still
            // removes any partial file.
            if (!BackupHelper.createFullBackup(context, zip)) return@withContext false
            val connection = open(uid).apply {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/zip")
            }
            connection.outputStream.use { os -> zip.inputStream().use { it.copyTo(os) } }
            // Only 200 counts as success; any other status, 201 included, returns false.
            connection.responseCode == HttpURLConnection.HTTP_OK
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            zip.delete()
        }
    }

    suspend fun restoreDatabaseFromCloud(uid: String): Boolean = withContext(Dispatchers.IO) {
        val zip = File(context.cacheDir, "today_cloud_restore.zip")
        try {
            val connection = open(uid).apply { requestMethod = "GET" }
            // An error response stops here, so restoreFullBackup never sees an error body.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext false
            connection.inputStream.use { input -> zip.outputStream().use { input.copyTo(it) } }
            BackupHelper.restoreFullBackup(context, zip)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            zip.delete()
        }
    }

    /**
     * Encoding keeps a uid with characters such as & or spaces from breaking the query. Timeouts
     * are 10 s to connect and 30 s per read.
     */
    private fun open(uid: String) =
        (URL("${AuthRepositoryImpl.baseUrl}/cloud_backup.php?uid=${URLEncoder.encode(uid, "UTF-8")}").openConnection() as HttpURLConnection).apply {
            connectTimeout = 10000
            readTimeout = 30000
        }
}
