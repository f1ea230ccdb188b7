/*
 * Drives the task screens of MainActivity end to end as the signed-in user Tess. It covers forms,
 * search, filters, categories, sharing, shared intents, reminders, notifications and screenshots.
 * Helpers either insert rows straight into the DAO with stored() or go through the UI, then check
 * the DAO, the shadow AlarmManager and NotificationManager, or the composed text. New intents are
 * delivered through newIntent, which records the launch intent so the @After step can restore it.
 * Asynchronous work is awaited by polling with waitFor and waitForText rather than by fixed
 * delays.
 */
package com.talnerex.today

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.talnerex.today.data.CategoryManager
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.services.TaskActionReceiver
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Used both to sign in and as the ownerEmail of rows written through the DAO, so DAO reads by
 * owner see the same tasks as the screens.
 */
private const val TESS = "tess@example.com"

@RunWith(RobolectricTestRunner::class)
class TasksTest {
    /**
     * Runs before the compose rule launches the activity, so the app starts signed in.
     */
    init { signIn(TESS, "Tess") }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val activity get() = compose.activity
    private val dao get() = Modules.database().getTaskDao()
    private val alarms get() = shadowOf(activity.getSystemService(AlarmManager::class.java))

    /**
     * Takes the first emission of the DAO flow as a snapshot of Tess's tasks.
     */
    private fun tasks() = runBlocking { dao.getAllTasks(TESS).first() }
    /**
     * single() throws when no task or more than one task has the title.
     */
    private fun task(title: String) = tasks().single { it.title == title }

    /**
     * Inserts a row directly, bypassing the form and view model, and returns the new row id as an
     * Int. The description "about <title>" is what the dashboard test later looks for in the edit
     * form.
     */
    private fun stored(title: String, category: String = "Todo", reminder: Long? = null, recurrence: String = "NONE", photo: String? = null): Int =
        runBlocking { dao.insertTask(TaskEntity(title = title, description = "about $title", category = category, reminderMillis = reminder, photoUri = photo, captureDate = null, captureLocation = null, recurrence = recurrence, ownerEmail = TESS)).toInt() }

    /**
     * Opens the new-task form and types a title; the caller decides whether to save.
     */
    private fun newTask(title: String) {
        compose.tapDescribed("New task")
        compose.waitForText("New Task")
        compose.type("Title", title)
    }

    /**
     * Clicks a button of the latest dialog, cast to AlertDialog, which the date and time picker
     * dialogs are. Idling the main looper then lets the click's callbacks run.
     */
    private fun clickDialogButton(which: Int) {
        ShadowDialog.getLatestDialog().let { (it as android.app.AlertDialog).getButton(which).performClick() }
        ShadowLooper.idleMainLooper()
    }

    /** ActivityScenario knows its activity by the launch intent; a test that replaces it puts it back. */
    private var launchIntent: Intent? = null

    /**
     * Puts back the intent MainActivity was launched with, if a test replaced it.
     */
    @After fun restoreLaunchIntent() { launchIntent?.let { activity.intent = it } }

    /**
     * Only the first replacement is remembered, so the launch intent survives several calls in one
     * test. onNewIntent is not public, so it is called by reflection, and the looper is idled so
     * the intent is handled.
     */
    private fun newIntent(intent: Intent) {
        if (launchIntent == null) launchIntent = activity.intent
        MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(activity, intent)
        ShadowLooper.idleMainLooper()
    }

    @Test fun createWithReminderPhotoCategoryRecurrenceThenSearchAndFilter() {
        compose.tap("Tasks")
        compose.tapDescribed("New task")
        // Saving with an empty title shows the validation message instead of closing the form.
        compose.tap("Save Task")
        compose.waitForText("Title is required")
        compose.type("Title", "Buy milk")
        compose.tap("Idea")
        // The recurrence chosen here is stored as "WEEKLY", as the assertion below checks.
        compose.tap("Weekly")
        compose.tap("Set reminder")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(2030, Calendar.MARCH, 4)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).updateTime(9, 30)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        compose.tap("Add photo")
        // Answers the photo picker with a file URI in the cache directory holding the bytes 7, 7.
        pickResult(activity, Uri.fromFile(testFile("milk.jpg", byteArrayOf(7, 7))))
        compose.tap("Save Task")
        compose.waitForGone("New Task")
        newTask("Call mom")
        compose.tap("Save Task")
        compose.waitForGone("New Task")

        val milk = task("Buy milk")
        // Seconds and milliseconds are zeroed because the reminder is expected to hold exactly
        // 09:30:00.000 on 4 March 2030.
        val at = Calendar.getInstance().apply { set(2030, Calendar.MARCH, 4, 9, 30, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        assertEquals(listOf("Idea", "WEEKLY", TESS), listOf(milk.category, milk.recurrence, milk.ownerEmail))
        assertEquals(at, milk.reminderMillis)
        waitFor { alarms.scheduledAlarms.any { it.triggerAtMs == at } }
        // The chosen photo is copied into the app's files directory with the same bytes, rather
        // than kept at its cache path.
        val photo = File(Uri.parse(milk.photoUri).path!!)
        assertTrue(photo.startsWith(activity.filesDir) && photo.readBytes().contentEquals(byteArrayOf(7, 7)))

        // The search narrows the list to "Buy milk"; clearing it brings "Call mom" back.
        compose.field("Search tasks").performTextInput("milk")
        compose.onNodeWithText("Call mom").assertDoesNotExist()
        compose.tapDescribed("Clear search")
        compose.onNodeWithText("Call mom").assertExists()
        // The first node with the text "Idea" is clicked as a filter and hides "Call mom", which
        // was saved without picking Idea; "All" lifts the filter.
        compose.onAllNodesWithText("Idea")[0].performClick()
        compose.onNodeWithText("Call mom").assertDoesNotExist()
        compose.tap("All")
        compose.onNodeWithText("Call mom").assertExists()
    }

    @Test fun editThenDeleteWithCancelAndConfirm() {
        stored("Water plants")
        stored("Pay rent")
        compose.tap("Tasks")
        compose.tap("Water plants")
        compose.waitForText("Edit Task")
        // The title field is found by its current text and replaced in place.
        compose.field("Water plants").performTextReplacement("Water the plants")
        compose.tap("Save Task")
        compose.waitForGone("Edit Task")

        // Cancel in the confirm step keeps the task; Delete removes it from the DAO.
        compose.tapDescribed("Delete Water the plants")
        compose.tap("Cancel")
        compose.onNodeWithText("Water the plants").assertExists()
        compose.tapDescribed("Delete Water the plants")
        compose.tap("Delete")
        waitFor { tasks().none { it.title == "Water the plants" } }

        compose.tap("Pay rent")
        compose.waitForText("Edit Task")
        // The edit screen's own Delete opens a confirmation whose Delete is the second node with
        // that text.
        compose.tap("Delete")
        compose.tap("Delete", 1)
        compose.waitForText("My Tasks")
        assertTrue(tasks().isEmpty())
    }

    @Test fun completeAndUncompleteMoveTheCompletedCount() {
        stored("Stretch", reminder = System.currentTimeMillis() + 3_600_000)
        compose.tap("Tasks")
        compose.waitForText("Stretch")
        // The Completed header is absent while no task is completed and shows a count once one is.
        compose.onNodeWithText("Completed", substring = true).assertDoesNotExist()
        // The first toggleable node is the completion control of the only task.
        compose.onAllNodes(androidx.compose.ui.test.isToggleable())[0].performClick()
        compose.waitForText("Completed (1)")
        assertTrue(task("Stretch").isCompleted)
        // Completing the task leaves no alarm scheduled.
        waitFor { alarms.scheduledAlarms.isEmpty() }
        compose.onAllNodes(androidx.compose.ui.test.isToggleable())[0].performClick()
        compose.waitForGone("Completed (1)")
        assertFalse(task("Stretch").isCompleted)
    }

    @Test fun addRenameAndDeleteACustomCategory() {
        compose.tap("Tasks")
        newTask("Run")
        compose.tap("Add")
        compose.type("Category name", "Todo")
        compose.tap("Add", 1)
        compose.onNodeWithContentDescription("Edit Todo").assertDoesNotExist()
        compose.tap("Add")
        compose.type("Category name", "Gym")
        compose.tap("Add", 1)
        compose.waitForText("Gym")
        compose.tapDescribed("Edit Gym")
        compose.field("Gym").performTextReplacement("Sport")
        compose.tap("Rename")
        compose.waitForText("Sport")
        compose.tap("Save Task")
        compose.waitForGone("New Task")
        assertEquals("Sport", task("Run").category)
        // Only the renamed custom category follows the defaults, so "Gym" was replaced, not kept
        // alongside "Sport".
        assertEquals(CategoryManager.DEFAULTS + "Sport", CategoryManager(activity).getAllCategories())

        compose.tap("Run")
        compose.tapDescribed("Delete Sport")
        compose.tap("Delete", 1)
        compose.onNodeWithText("Sport").assertDoesNotExist()
        // After deleting it, only the defaults remain and the category's chip is gone.
        assertEquals(CategoryManager.DEFAULTS, CategoryManager(activity).getAllCategories())
    }

    @Test fun shareCarriesTextAndPhoto() {
        // Cleared so the share's content URI is resolved against this test's files directory.
        forgetFileProviderRoots()
        // The photo lives under filesDir/images and is stored as a file URI. The assertion on the
        // stream's scheme shows it is shared as a content URI instead.
        val photo = Uri.fromFile(File(activity.filesDir, "images").apply { mkdirs() }.resolve("p.jpg").apply { writeBytes(byteArrayOf(1)) }).toString()
        stored("Picnic", photo = photo)
        compose.tap("Tasks")
        compose.tapDescribed("Share")
        // The share is wrapped in a chooser; the send intent inside carries the title text and the
        // photo stream.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Picnic"))
        assertEquals("content", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.scheme)
    }

    @Test fun dashboardListsTodayAndOpensATask() {
        val inAnHour = System.currentTimeMillis() + 3_600_000
        // The reminder is the earlier of one hour ahead and 23:59 today, so it stays on today's
        // date even late in the evening. The task thirty days out must not appear on the
        // dashboard.
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59) }.timeInMillis
        stored("Dentist", reminder = minOf(inAnHour, today))
        stored("Next month", reminder = System.currentTimeMillis() + 30L * 86_400_000)
        compose.waitForText("Dentist")
        compose.onNodeWithText("Next month").assertDoesNotExist()
        compose.tap("Dentist")
        compose.waitForText("Edit Task")
        compose.onNodeWithText("about Dentist").assertExists()
    }

    @Test fun sharedTextAndImageOpenAPrefilledTask() {
        // The title field holds only the text's first line, "Book tickets".
        newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Book tickets\nfor Friday"))
        compose.waitForText("New Task")
        compose.field("Book tickets").assertExists()
        compose.tap("Save Task")
        waitFor { tasks().any { it.title == "Book tickets" } }

        // An image share opens the form with the photo already attached, shown by the "Change
        // photo" label. The saved task holds a copy with the shared bytes.
        newIntent(Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(testFile("shot.png", byteArrayOf(5)))))
        compose.waitForText("Change photo")
        compose.type("Title", "Receipt")
        compose.tap("Save Task")
        waitFor { tasks().any { it.title == "Receipt" } }
        assertTrue(File(Uri.parse(task("Receipt").photoUri).path!!).readBytes().contentEquals(byteArrayOf(5)))
    }

    @Test fun reminderNotificationDoneSnoozeAndTap() {
        val at = System.currentTimeMillis() + 60_000
        val id = stored("Stand up", reminder = at, recurrence = "DAILY")
        compose.tap("Tasks")
        compose.tap("Stand up")
        // Saving the task through the form is followed by waiting for exactly one alarm.
        compose.tap("Save Task")
        waitFor { alarms.scheduledAlarms.size == 1 }
        // Sending the alarm's PendingIntent by hand stands for the alarm going off. The
        // notification it posts is looked up by the task id.
        alarms.scheduledAlarms.single().operation!!.send()
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        waitFor { notifications.allNotifications.isNotEmpty() }
        val shown = notifications.getNotification(id)
        assertEquals(listOf("Done", "Snooze"), shown.actions.map { it.title.toString() })

        // Snooze dismisses the notification and reschedules the alarm more than 14 minutes ahead.
        shown.actions[1].actionIntent.send()
        waitFor { notifications.allNotifications.isEmpty() }
        assertTrue(alarms.scheduledAlarms.single().triggerAtMs > System.currentTimeMillis() + 14 * 60_000)

        // Done on a DAILY task moves the reminder exactly one day (86,400,000 ms) forward and
        // reschedules the alarm there, instead of completing the task.
        shown.actions[0].actionIntent.send()
        waitFor { task("Stand up").reminderMillis == at + 86_400_000 }
        waitFor { alarms.scheduledAlarms.singleOrNull()?.triggerAtMs == at + 86_400_000 }

        // The notification's tap intent, delivered as a new intent, opens that task's edit screen.
        newIntent(shadowOf(shown.contentIntent).savedIntent)
        compose.waitForText("Edit Task")
        compose.field("Stand up").assertExists()
    }

    @Test fun screenshotIsOfferedAsANewTaskImage() {
        // Recorded so the @After step restores the launch intent, since this test does not go
        // through newIntent.
        launchIntent = activity.intent
        val shot = testFile("Screenshot_1.png", byteArrayOf(9))
        // Registers FakeMediaStore under the media store authority, so image queries return the
        // one screenshot row.
        Robolectric.buildContentProvider(FakeMediaStore::class.java).create(MediaStore.AUTHORITY).get().file = shot
        val uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")
        // The shadow resolver serves the screenshot's bytes for the row's URI.
        shadowOf(activity.contentResolver).registerInputStream(uri, shot.inputStream())
        // A change on the image URI is what the app's observer reacts to. Once the looper runs, a
        // New Task form holding the photo shows the screenshot was offered.
        activity.contentResolver.notifyChange(uri, null)
        ShadowLooper.idleMainLooper()
        compose.waitForText("Change photo")
        compose.onNodeWithText("New Task").assertExists()
    }

    @Test fun categoryRules() {
        val manager = CategoryManager(activity)
        assertFalse(manager.addCategory("  "))
        assertFalse(manager.addCategory("todo"))
        assertTrue(manager.addCategory(" Gym "))
        assertFalse(manager.addCategory("GYM"))
        assertFalse(manager.renameCategory("Todo", "Chores"))
        assertFalse(manager.renameCategory("Gym", "Idea"))
        assertTrue(manager.renameCategory("Gym", "Sport"))
        assertFalse(manager.deleteCategory("Idea"))
        assertTrue(manager.deleteCategory("Sport"))
        assertEquals(CategoryManager.DEFAULTS, manager.getAllCategories())
    }

    @Test fun doneOnOneOffCompletesAndNextOccurrencePerRecurrence() {
        // 31 January is chosen so a monthly step has no 31st to land on; in 2027, not a leap year,
        // it lands on 28 February.
        val jan31 = Calendar.getInstance().apply { set(2027, Calendar.JANUARY, 31, 8, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        // What each task is when its DONE broadcast ends: the receiver keeps the broadcast open until its update is stored.
        val atEnd = mutableMapOf<String, TaskEntity>()
        // One task per recurrence, each titled with the recurrence name.
        for (recurrence in listOf("NONE", "DAILY", "WEEKLY", "MONTHLY", "YEARLY")) {
            val id = stored(recurrence, reminder = jan31, recurrence = recurrence)
            // Setting the class directly addresses TaskActionReceiver; the id is passed as a Long
            // extra.
            val done = Intent(TaskActionReceiver.ACTION_DONE).setClass(activity, TaskActionReceiver::class.java).putExtra("EXT_TASK_ID", id.toLong())
            // The final receiver of an ordered broadcast runs only after TaskActionReceiver has
            // finished, so it records the stored result.
            activity.sendOrderedBroadcast(done, null, object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) { atEnd[recurrence] = task(recurrence) }
            }, null, 0, null, null)
        }
        // The captured map is filled from broadcast callbacks, so the loop waits until all five
        // have arrived.
        waitFor { atEnd.size == 5 }
        assertTrue(atEnd.getValue("NONE").isCompleted)
        val cal = Calendar.getInstance()
        fun at(r: String) = cal.apply { timeInMillis = atEnd.getValue(r).reminderMillis!! }.let { Triple(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH)) }
        assertEquals(Triple(2027, Calendar.FEBRUARY, 1), at("DAILY"))
        assertEquals(Triple(2027, Calendar.FEBRUARY, 7), at("WEEKLY"))
        // One month after 31 January lands on 28 February; a year after lands on 31 January 2028.
        assertEquals(Triple(2027, Calendar.FEBRUARY, 28), at("MONTHLY"))
        assertEquals(Triple(2028, Calendar.JANUARY, 31), at("YEARLY"))
        // The one-off task is completed and keeps its original reminder.
        assertEquals(jan31, task("NONE").reminderMillis)
    }

    @Test fun upcomingWindowRunsFromMidnightThroughTheSeventhDay() {
        // Noon on 10 March is the reference time; only the window's day, hour and minute are
        // checked.
        val noon = Calendar.getInstance().apply { set(2027, Calendar.MARCH, 10, 12, 0, 0) }.timeInMillis
        val (start, end) = com.talnerex.today.ui.screens.upcomingWindow(noon)
        val cal = Calendar.getInstance()
        cal.timeInMillis = start
        assertEquals(listOf(10, 0, 0), listOf(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)))
        // The end is one millisecond before midnight starting 18 March, so the window covers 10
        // March through the end of 17 March.
        cal.timeInMillis = end + 1
        assertEquals(listOf(18, 0, 0), listOf(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)))
    }
}

/** The media store as the screenshot observer queries it: one screenshot row and its bytes. */
class FakeMediaStore : ContentProvider() {
    /**
     * Set after the provider is created; query() assumes it is not null.
     */
    var file: File? = null
    override fun onCreate() = true
    /**
     * Every query returns the same single row with the file's path and name, regardless of URI,
     * projection, selection or sort.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME)).apply { addRow(arrayOf(file!!.path, file!!.name)) }
    override fun getType(uri: Uri) = "image/png"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
