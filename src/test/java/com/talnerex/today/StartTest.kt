/*
 * Runs MainActivity under Robolectric in three account states and checks the start screen and how
 * task reminders follow task changes. Each class signs in or out in its init block before the
 * compose rule launches the activity. The view-model test calls TasksViewModel directly and reads
 * alarms through the shadow AlarmManager. It polls with waitFor because saving and scheduling
 * finish asynchronously.
 */
package com.talnerex.today

import android.app.AlarmManager
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.ui.viewmodels.TasksViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignedOutStartTest {
    /**
     * The init block runs before the rule field below is initialised, so MainActivity starts with
     * no current user.
     */
    init { signOut() }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun signedOutStartShowsLogin() {
        compose.onNodeWithText("Log In").assertExists()
        compose.onNodeWithText("Today").assertDoesNotExist()
    }
}

@RunWith(RobolectricTestRunner::class)
class SignedInStartTest {
    init { signIn("start@example.com", "Starter") }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun signedInStartShowsDashboardAndTabs() {
        // The greeting uses the display name passed to signIn, and waitForText idles the looper
        // until the dashboard has loaded it.
        compose.waitForText("Hello, Starter!")
        for (tab in listOf("Today", "Tasks", "Groups", "Settings")) compose.onNodeWithText(tab).assertExists()
    }
}

@RunWith(RobolectricTestRunner::class)
class TasksViewModelTest {
    init { signIn("vm@example.com") }

    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun remindersFollowSaveToggleAndDeleteOnTheUsersOwnList() {
        val vm = ViewModelProvider(compose.activity)[TasksViewModel::class.java]
        val alarms = shadowOf(compose.activity.getSystemService(AlarmManager::class.java))
        // Null when zero or several alarms are scheduled; an empty string when the one alarm's
        // intent has no tone extra.
        fun alarmTone() = alarms.scheduledAlarms.singleOrNull()?.let { shadowOf(it.operation).savedIntent.getStringExtra("EXT_CUSTOM_ALARM_URI") ?: "" }
        val at = System.currentTimeMillis() + 3_600_000
        Modules.settings().setGlobalReminderTone(Uri.parse("content://tones/bell"))
        // A task owned by another account is inserted straight through the DAO, so the single()
        // below shows the view model lists only the signed-in user's tasks.
        runBlocking { Modules.database().getTaskDao().insertTask(TaskEntity(title = "Not mine", description = "", category = "Todo", reminderMillis = null, photoUri = null, captureDate = null, captureLocation = null, ownerEmail = "other@example.com")) }
        // No ownerEmail is given; the assertion below expects the signed-in address to be filled
        // in, one alarm at the reminder time, and the global tone set above.
        vm.addTask(TaskEntity(title = "Dentist", description = "", category = "Todo", reminderMillis = at, photoUri = null, captureDate = null, captureLocation = null))
        waitFor { vm.tasks.value.isNotEmpty() && alarms.scheduledAlarms.isNotEmpty() }
        val task = vm.tasks.value.single()
        assertEquals("Dentist" to "vm@example.com", task.title to task.ownerEmail)
        assertEquals(at, alarms.scheduledAlarms.single().triggerAtMs)
        assertEquals("content://tones/bell", alarmTone())

        // The task's own tone replaces the global one on the rescheduled alarm.
        vm.updateTask(task.copy(customAlarmUri = "content://tones/own"))
        waitFor { alarmTone() == "content://tones/own" }
        // Completing the task cancels its alarm, and uncompleting it schedules one again because
        // the reminder is still an hour ahead.
        vm.toggleTaskCompletion(vm.tasks.value.single())
        waitFor { alarms.scheduledAlarms.isEmpty() && vm.tasks.value.single().isCompleted }
        vm.toggleTaskCompletion(vm.tasks.value.single())
        waitFor { alarms.scheduledAlarms.size == 1 }
        // Deleting the task removes both the stored row and its alarm.
        vm.deleteTask(vm.tasks.value.single())
        waitFor { alarms.scheduledAlarms.isEmpty() && vm.tasks.value.isEmpty() }
    }
}
