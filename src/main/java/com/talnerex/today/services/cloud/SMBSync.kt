/*
 * Builds a full backup zip and writes it to an SMB share with smbj, on Dispatchers.IO. Client,
 * connection, share and remote file sit in nested use blocks, so they close innermost first. The
 * local zip is deleted in finally whatever happens, and any exception becomes false.
 */
package com.talnerex.today.services.cloud

import android.content.Context
import com.hierynomus.msdtyp.AccessMask
import com.hierynomus.mssmb2.SMB2CreateDisposition
import com.hierynomus.mssmb2.SMB2ShareAccess
import com.hierynomus.smbj.SMBClient
import com.hierynomus.smbj.auth.AuthenticationContext
import com.hierynomus.smbj.share.DiskShare
import com.talnerex.today.utils.BackupHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the full backup zip to an SMB share.
 */
class SMBSync(
    private val context: Context
) {

    suspend fun backupDatabaseToSMB(server: String, domain: String, user: String, pass: String, share: String): Boolean =
        withContext(Dispatchers.IO) {
            // The remote copy takes this name at the share root. FILE_OVERWRITE_IF creates or
            // truncates it, so each backup replaces the previous one.
            val zip = File(context.cacheDir, "today_full_backup.zip")
            try {
                if (!BackupHelper.createFullBackup(context, zip)) return@withContext false
                // Within this chain, a share that is not a disk share makes the cast throw, and
                // the catch turns that into false.
                SMBClient().use { client ->
                    client.connect(server).use { connection ->
                        val session = connection.authenticate(AuthenticationContext(user, pass.toCharArray(), domain))
                        (session.connectShare(share) as DiskShare).use { disk ->
                            disk.openFile(
                                zip.name,
                                setOf(AccessMask.GENERIC_WRITE),
                                null,
                                SMB2ShareAccess.ALL,
                                SMB2CreateDisposition.FILE_OVERWRITE_IF,
                                null
                            ).use { remote -> remote.outputStream.use { out -> zip.inputStream().use { it.copyTo(out) } } }
                        }
                    }
                }
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            } finally {
                zip.delete()
            }
        }
}
