/*
 * Drives the Settings screen signed in as SAM: reminder tone, backups to a file, the share sheet,
 * FTP, SMB and cloud with their restores, info pages, account deletion, logout and the update
 * prompt. Tasks are written and removed through the app's own DAO. A restore closes the app's
 * database, so the result is read from a second Room instance opened on the same file. The waits
 * idle the main looper so that posted toasts and coroutines run.
 */
package com.talnerex.today

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.firebase.auth.FirebaseAuth
import com.talnerex.today.data.local.ToDayDatabase
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.data.repository.AuthRepositoryImpl
import com.talnerex.today.services.AppUpdateHelper
import com.talnerex.today.utils.BackupHelper
import java.io.File
import java.time.Duration
import java.util.zip.ZipFile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.WritePermission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

private const val SAM = "sam@example.com"

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    init { signIn(SAM, "Sam") }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val activity get() = compose.activity
    private val backend = TestBackend.server

    /**
     * Inserts one SAM-owned task with the given title and an empty description.
     */
    private fun store(title: String) = runBlocking {
        Modules.database().getTaskDao().insertTask(TaskEntity(title = title, description = "", category = "Todo", reminderMillis = null, photoUri = null, captureDate = null, captureLocation = null, ownerEmail = SAM))
    }

    /**
     * Deletes, one at a time, every task in the first emission of SAM's task list.
     */
    private fun deleteAll() = runBlocking { Modules.database().getTaskDao().let { dao -> dao.getAllTasks(SAM).first().forEach { dao.deleteTask(it) } } }

    /** Titles in the database on disk, as the app sees them on its next start (a restore closes the open one). */
    private fun titlesOnDisk(): List<String> {
        // allowMainThreadQueries is needed because the test thread is the main looper thread under
        // Robolectric; the instance is closed right after reading so that it holds no file open.
        val db = Room.databaseBuilder(activity, ToDayDatabase::class.java, ToDayDatabase.DATABASE_NAME).allowMainThreadQueries().build()
        return runBlocking { db.getTaskDao().getAllTasks(SAM).first().map { it.title } }.also { db.close() }
    }

    /**
     * Idles the main looper on each check so that toasts posted from background work get shown.
     */
    private fun waitForToast(text: String) = compose.waitUntil(20_000) { ShadowLooper.idleMainLooper(); ShadowToast.getTextOfLatestToast() == text }

    private fun openSettings() {
        compose.tap("Settings")
        compose.waitForText(SAM)
    }

    private fun fillDialog(vararg values: Pair<String, String>) {
        // Each field is cleared before typing, so the dialog's prefilled values are replaced
        // rather than extended.
        for ((label, value) in values) compose.field(label).let { it.performTextClearance(); it.performTextInput(value) }
        compose.tap("Start")
    }

    @Test fun pickPreviewAndResetTheReminderTone() {
        val tone = Uri.fromFile(testFile("bell.ogg", byteArrayOf(1)))
        // ShadowMediaPlayer can only prepare sources that have media info, here a 1000 ms clip;
        // the create listener keeps the shadow of the player that the preview creates.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, tone), ShadowMediaPlayer.MediaInfo(1000, 0))
        var played: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> played = shadow }
        openSettings()
        compose.tap("Default Alarm Tone")
        pickResult(activity, tone)
        compose.waitForText("Custom tone set")
        // The chosen tone is stored as its URI string, and resetting clears it to null.
        assertEquals(tone.toString(), Modules.settings().getGlobalReminderTone())
        compose.tap("Preview Tone")
        assertEquals(ShadowMediaPlayer.State.STARTED, played!!.state)
        compose.tap("Reset to Default")
        compose.waitForText("System default")
        assertNull(Modules.settings().getGlobalReminderTone())
    }

    @Test fun shareBackupThroughTheShareSheet() {
        forgetFileProviderRoots()
        store("Shared")
        openSettings()
        compose.tap("Share Backup")
        // The share sheet is a chooser intent; the send intent inside it carries the archive as a
        // content URI of type application/zip.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val zip = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("application/zip" to "content", send.type to zip.scheme)
        // The shared URI must be readable through the content resolver and must not be empty.
        assertTrue(activity.contentResolver.openInputStream(zip)!!.use { it.readBytes() }.isNotEmpty())
    }

    @Test fun backUpToAFileAndRestoreIt() {
        store("Keep me")
        openSettings()
        val saved = File(activity.cacheDir, "picked.zip")
        compose.tap("Save Backup to File")
        // The picker result names a file URI for the backup, and the same file is picked again for
        // the restore.
        pickResult(activity, Uri.fromFile(saved))
        waitForToast("Backup saved")
        deleteAll()
        compose.tap("Restore Backup")
        compose.tap("A file")
        pickResult(activity, Uri.fromFile(saved))
        waitForToast("Restore successful! Restart app.")
        // Titles are read from disk because the restore closes the app's database.
        assertEquals(listOf("Keep me"), titlesOnDisk())
    }

    @Test fun ftpBackupThenRestoreIntoAChangedDatabase() {
        val home = File(activity.cacheDir, "ftp-home").apply { mkdirs() }
        val server = FtpServerFactory().apply {
            // Port 0 lets the system choose a free port, which is read back from the listener once
            // the server has started.
            val listener = ListenerFactory().apply { port = 0; serverAddress = "127.0.0.1" }.createListener()
            addListener("default", listener)
            // The user needs write permission to upload into its home folder.
            userManager.save(BaseUser().apply { name = "ann"; password = "ftp-pass"; homeDirectory = home.path; authorities = listOf(WritePermission()) })
        }.createServer().apply { start() }
        try {
            val port = (server as org.apache.ftpserver.impl.DefaultFtpServer).listeners["default"]!!.port.toString()
            store("Before FTP")
            openSettings()
            compose.tap("FTP Backup")
            fillDialog("Server" to "127.0.0.1", "Port" to port, "Username" to "ann", "Password" to "ftp-pass")
            waitForToast("FTP backup successful!")
            assertTrue(File(home, "today_full_backup.zip").length() > 0)
            // The database is changed after the upload, so the restore must bring back the earlier
            // title and drop the later one.
            deleteAll()
            store("After FTP")
            compose.tap("Restore Backup")
            compose.tap("FTP server")
            fillDialog("Server" to "127.0.0.1", "Port" to port, "Username" to "ann", "Password" to "ftp-pass")
            waitForToast("FTP restore successful! Restart app.")
            assertEquals(listOf("Before FTP"), titlesOnDisk())
        } finally {
            // Stopped in finally so that a failing assertion does not leave the port in use.
            server.stop()
        }
    }

    @Test fun smbBackupLandsOnTheShare() {
        // Deleted first so that only this run's upload can satisfy the check, which looks for the
        // main database entry inside the archive.
        val landed = File("target/smb/share/today_full_backup.zip").apply { delete() }
        store("To the share")
        openSettings()
        compose.tap("SMB Backup")
        fillDialog("Server" to "127.0.0.1", "Username" to "today", "Password" to "today-pass", "Share" to "backups")
        waitForToast("SMB backup successful!")
        assertTrue(ZipFile(landed).use { zip -> zip.getEntry("databases/${ToDayDatabase.DATABASE_NAME}") != null })
    }

    @Test fun cloudBackupThenRestore() {
        store("In the cloud")
        openSettings()
        compose.tap("Cloud Backup")
        waitForToast("Cloud backup successful!")
        // Cloud backups are stored on the server under the account's uid.
        assertTrue(synchronized(TestBackend.server) { TestBackend.server.backups.containsKey(FirebaseAuth.getInstance().currentUser!!.uid) })
        deleteAll()
        compose.tap("Restore Backup")
        compose.tap("Cloud")
        waitForToast("Restore successful! Restart app.")
        assertEquals(listOf("In the cloud"), titlesOnDisk())
    }

    @Test fun infoPagesOpenAndGoBack() {
        openSettings()
        for (page in listOf("Privacy Policy", "Terms of Use", "About Us")) {
            compose.tap(page)
            compose.waitForText("ToDay")
            compose.tapDescribed("Back")
            // Waits until the Back button is gone, which means the page has closed, before opening
            // the next page.
            compose.waitUntil { compose.onAllNodes(hasContentDescription("Back")).fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test fun deleteAccountRefusesAWrongPasswordThenWipesAndReturnsToLogin() {
        store("Mine")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        openSettings()
        // A sign-in older than five minutes, and no password: the service refuses, and nothing is wiped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6))
        compose.tap("Delete Account")
        compose.tap("Delete")
        compose.waitForText("requires recent authentication")
        // After the refusal, the server profile still exists.
        assertTrue(synchronized(backend) { backend.profiles.containsKey(uid) })
        compose.type("Password", "wrong-pass")
        compose.tap("Delete")
        compose.waitForText("The password is invalid")
        // Clearing the field first replaces the wrong password.
        compose.field("Password").let { it.performTextClearance(); it.performTextInput("secret1") }
        compose.tap("Delete")
        // The full wipe is checked: the user is signed out, the server profile is gone, the local
        // tasks are gone and the password no longer signs in.
        compose.waitForText("Log In")
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(synchronized(backend) { backend.profiles.containsKey(uid) })
        assertTrue(runBlocking { Modules.database().getTaskDao().getAllTasks(SAM).first() }.isEmpty())
        runBlocking { runCatching { FirebaseAuth.getInstance().signInWithEmailAndPassword(SAM, "secret1").await() } }.let { assertTrue(it.isFailure) }
    }

    @Test fun logOutReturnsToLogin() {
        openSettings()
        compose.tap("Log Out")
        compose.waitForText("Log In")
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The signed-out user's invitations no longer come in.
        runBlocking { AuthRepositoryImpl(FirebaseAuth.getInstance(), Modules.database(), Modules.settings(), activity).sendGroupInvitation("olga@example.com", SAM, "Choir", SAM, "") }
        // Each of three rounds moves the clock 11 s, past the 10 s invitation interval, and sleeps
        // 500 ms of real time so background requests can finish before idling again; no invitation
        // may appear.
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
            Thread.sleep(500)
            ShadowLooper.idleMainLooper()
        }
        compose.onNodeWithText("join 'Choir'", substring = true).assertDoesNotExist()
        // Pressing Back from the login screen must not return to Settings.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        compose.onNodeWithText("Settings").assertDoesNotExist()
    }

    @Test fun updateDeclineIsRecordedOnceAndTheFlowHardensAfterAWeek() {
        val settings = Modules.settings()
        val helper = AppUpdateHelper(settings)
        // A cancel with request code 1001 records the decline time; a second cancel keeps the
        // earlier time, and a success resets it to 0.
        helper.handleActivityResult(1001, Activity.RESULT_CANCELED)
        val first = settings.getUpdateCancelTimestamp()
        assertTrue(first > 0)
        // Moving the stored time back 1000 ms makes any overwrite by the second cancel visible.
        settings.setUpdateCancelTimestamp(first - 1000)
        helper.handleActivityResult(1001, Activity.RESULT_CANCELED)
        assertEquals(first - 1000, settings.getUpdateCancelTimestamp())
        helper.handleActivityResult(1001, Activity.RESULT_OK)
        assertEquals(0L, settings.getUpdateCancelTimestamp())

        fun check(declinedDaysAgo: Int): FakeAppUpdateManager {
            // A fake update manager offering version code 2 is put into the helper's private field
            // by reflection, and the decline is dated that many days of 86,400,000 ms back.
            val fake = FakeAppUpdateManager(activity).apply { setUpdateAvailable(2) }
            AppUpdateHelper::class.java.getDeclaredField("appUpdateManager").apply { isAccessible = true }.set(helper, fake)
            settings.setUpdateCancelTimestamp(System.currentTimeMillis() - declinedDaysAgo * 86_400_000L)
            helper.checkForUpdates(activity)
            ShadowLooper.idleMainLooper()
            return fake
        }
        // Six days after a decline the flexible confirmation dialog is offered; eight days after,
        // the immediate flow starts instead.
        check(6).let { assertTrue(it.isConfirmationDialogVisible); assertFalse(it.isImmediateFlowVisible) }
        check(8).let { assertTrue(it.isImmediateFlowVisible); assertFalse(it.isConfirmationDialogVisible) }
    }

    @Test fun backupRoundTripAndErrorPaths() {
        openSettings() // a restore starts from Settings: no dashboard query runs while it closes the database
        store("Round trip")
        // An image file is added so that the round trip covers the images folder too.
        File(activity.filesDir, "images").apply { mkdirs() }.resolve("a.jpg").writeBytes(byteArrayOf(3))
        val zip = File(activity.cacheDir, "rt.zip")
        assertTrue(BackupHelper.createFullBackup(activity, zip))
        deleteAll()
        File(activity.filesDir, "images/a.jpg").delete()
        assertTrue(BackupHelper.restoreFullBackup(activity, zip))
        assertEquals(listOf("Round trip"), titlesOnDisk())
        assertTrue(File(activity.filesDir, "images/a.jpg").readBytes().contentEquals(byteArrayOf(3)))

        // An archive without the database entry and a file that is not a zip at all must both
        // fail, and both must leave the restored titles untouched.
        val notOurs = File(activity.cacheDir, "other.zip").apply { java.util.zip.ZipOutputStream(outputStream()).use { it.putNextEntry(java.util.zip.ZipEntry("x.txt")); it.write(1) } }
        assertFalse(BackupHelper.restoreFullBackup(activity, notOurs))
        assertFalse(BackupHelper.restoreFullBackup(activity, testFile("garbage.zip", byteArrayOf(1, 2, 3))))
        assertEquals(listOf("Round trip"), titlesOnDisk())
        // With no database file, creating a backup fails; the earlier archive is a different file
        // and stays non-empty.
        activity.deleteDatabase(ToDayDatabase.DATABASE_NAME)
        assertFalse(BackupHelper.createFullBackup(activity, File(activity.cacheDir, "none.zip")))
        assertNotEquals(0L, zip.length())
    }
}
