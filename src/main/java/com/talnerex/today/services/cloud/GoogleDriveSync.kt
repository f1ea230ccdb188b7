/*
 * Uploads the raw SQLite database file to the signed-in user's Google Drive. The method builds an
 * OAuth2 credential for the given account, wraps it in a Drive client and creates a new Drive file
 * from the local database path. It runs on the IO dispatcher and returns true only when Drive
 * answers with a file id. Any exception, including auth or network failures during execute, is
 * printed and turned into false.
 */
package com.talnerex.today.services.cloud

import android.content.Context
import com.talnerex.today.data.local.ToDayDatabase
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GoogleDriveSync(
    private val context: Context
) {

    suspend fun backupDatabaseToDrive(account: GoogleSignInAccount): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // Checkpoint the database before uploading its file
                ToDayDatabase.checkpoint()

                val credential = GoogleAccountCredential.usingOAuth2(
                    context,
                    listOf("https://www.googleapis.com/auth/drive.file")
                )
                // The token for this account is fetched when a request runs, so consent or sign-in
                // problems surface from execute and land in the catch.
                credential.selectedAccount = account.account

                val driveService = Drive.Builder(
                    NetHttpTransport(),
                    GsonFactory.getDefaultInstance(),
                    credential
                ).setApplicationName("ToDay Application").build()

                val dbFile = context.getDatabasePath(ToDayDatabase.DATABASE_NAME)
                // Without a database file on disk there is nothing to upload, so the method
                // reports failure.
                if (!dbFile.exists()) return@withContext false

                val fileContent = FileContent("application/x-sqlite3", dbFile)

                val fileMetadata = com.google.api.services.drive.model.File().apply {
                    name = "today_database_backup.db"
                }

                // create always adds a new file, and Drive allows duplicate names, so every backup
                // leaves another file with this name.
                val driveFile = driveService.files().create(fileMetadata, fileContent)
                    .setFields("id")
                    .execute()

                return@withContext driveFile.id != null

            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext false
            }
        }
}
