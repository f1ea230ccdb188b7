package com.talnerex.today

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.talnerex.today.data.CategoryManager
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.services.TaskActionReceiver
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TasksTest {
    init { signIn("tess@example.com", "Tess") }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val context: Context get() = compose.activity
    private val dao get() = Modules.database().getTaskDao()

    private fun tasks() = runBlocking { dao.getAllTasks("tess@example.com").first() }

    private fun newTask(title: String, category: String? = null, recurrence: String? = null) {
        compose.onNodeWithContentDescription("New task").performClick()
        compose.waitForText("New Task")
        compose.type("Title", title)
        category?.let { compose.onNodeWithText(it).performClick() }
        recurrence?.let { compose.onNodeWithText(it).performClick() }
    }

    @Test fun createAndSearchTasks() {
        compose.onNodeWithText("Tasks").performClick()
        compose.onNodeWithContentDescription("New task").performClick()
        compose.onNodeWithText("Save Task").performClick()
        compose.waitForText("Title is required")
        compose.type("Title", "Buy milk")
        compose.onNodeWithText("Idea").performClick()
        compose.onNodeWithText("Weekly").performClick()
        compose.onNodeWithText("Save Task").performClick()
        compose.waitForText("Buy milk")
        newTask("Call mom")
        compose.onNodeWithText("Save Task").performClick()
        compose.waitForText("Call mom")
        val milk = tasks().single { it.title == "Buy milk" }
        assertEquals("Idea" to "WEEKLY", milk.category to milk.recurrence)
        assertEquals("tess@example.com", milk.ownerEmail)

        compose.field("Search tasks").performTextInput("milk")
        compose.onNodeWithText("Call mom").assertDoesNotExist()
        compose.onNodeWithContentDescription("Clear search").performClick()
        compose.onNodeWithText("Call mom").assertExists()
    }

    @Test fun categoryRules() {
        val manager = CategoryManager(context)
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
        val jan31 = Calendar.getInstance().apply { set(2027, Calendar.JANUARY, 31, 8, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        for (recurrence in listOf("NONE", "DAILY", "WEEKLY", "MONTHLY", "YEARLY")) {
            val id = runBlocking { dao.insertTask(TaskEntity(title = recurrence, description = "", category = "Todo", reminderMillis = jan31, photoUri = null, captureDate = null, captureLocation = null, recurrence = recurrence, ownerEmail = "tess@example.com")) }
            TaskActionReceiver().onReceive(context, Intent(TaskActionReceiver.ACTION_DONE).putExtra("EXT_TASK_ID", id))
        }
        fun next(r: String) = tasks().single { it.title == r }
        waitFor { next("NONE").isCompleted && next("YEARLY").reminderMillis != jan31 }
        val cal = Calendar.getInstance()
        fun at(r: String) = cal.apply { timeInMillis = next(r).reminderMillis!! }.let { Triple(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH)) }
        assertEquals(Triple(2027, Calendar.FEBRUARY, 1), at("DAILY"))
        assertEquals(Triple(2027, Calendar.FEBRUARY, 7), at("WEEKLY"))
        assertEquals(Triple(2027, Calendar.FEBRUARY, 28), at("MONTHLY"))
        assertEquals(Triple(2028, Calendar.JANUARY, 31), at("YEARLY"))
        assertEquals(jan31, next("NONE").reminderMillis)
    }
}
