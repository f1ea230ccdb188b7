/*
 * Handles notification action broadcasts for task reminders. It first dismisses the notification
 * posted under the task id, then either completes or snoozes the task. For a done action, it loads
 * the task from TaskRepository on the IO dispatcher. A task with no recurrence or no reminder is
 * marked completed and its alarm is cancelled. A recurring task is moved to its next occurrence
 * and rescheduled through ReminderScheduler, and it stays uncompleted. A snooze action reschedules
 * from the intent's own extras without reading the repository.
 */
package com.talnerex.today.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.talnerex.today.domain.repository.TaskRepository
import dagger.hilt.android.AndroidEntryPoint
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint(BroadcastReceiver::class)
class TaskActionReceiver : Hilt_TaskActionReceiver() {

    @Inject lateinit var repository: TaskRepository
    @Inject lateinit var reminderScheduler: ReminderScheduler

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // -1 marks a missing id, and such broadcasts are dropped before any notification is
        // cancelled.
        val taskId = intent.getLongExtra("EXT_TASK_ID", -1L)
        if (taskId == -1L) return

        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancel(taskId.toInt())

        when (intent.action) {
            ACTION_DONE -> {
                // The update runs on the IO dispatcher; goAsync keeps the broadcast, and so the
                // process, alive until it has finished.
                val pendingResult = goAsync()
                CoroutineScope(Dispatchers.IO).launch {
                    val task = repository.getTaskById(taskId.toInt())
                    if (task != null) {
                        // A "NONE" recurrence or a null reminder time counts as a one-off task,
                        // which is completed and not rescheduled.
                        if (task.recurrence == "NONE" || task.reminderMillis == null) {
                            val updatedTask = task.copy(isCompleted = true)
                            repository.updateTask(updatedTask)
                            reminderScheduler.cancelTaskReminder(taskId)
                        } else {
                            // The null check above lets this be used as a non-null Long.
                            val oldMillis = task.reminderMillis
                            // Example: a DAILY reminder at 09:00 on the 10th moves to 09:00 on the
                            // 11th. An unrecognised recurrence returns the same time unchanged.
                            val nextMillis = calculateNextOccurrence(oldMillis, task.recurrence)
                            val updatedTask = task.copy(reminderMillis = nextMillis, isCompleted = false)
                            repository.updateTask(updatedTask)
                            reminderScheduler.scheduleTaskReminder(
                                updatedTask.id.toLong(),
                                updatedTask.title,
                                updatedTask.description,
                                updatedTask.category,
                                nextMillis,
                                updatedTask.customAlarmUri
                            )
                        }
                    }
                }.invokeOnCompletion { pendingResult.finish() }
            }
            ACTION_SNOOZE -> {
                // Falls back to 15 minutes when the sender provides no snooze length.
                val snoozeMinutes = intent.getIntExtra(EXTRA_SNOOZE_MINUTES, 15)
                val title = intent.getStringExtra("EXT_TASK_TITLE") ?: ""
                val desc = intent.getStringExtra("EXT_TASK_DESC") ?: ""
                val category = intent.getStringExtra("EXT_TASK_CATEGORY") ?: ""
                val customUri = intent.getStringExtra("EXT_CUSTOM_ALARM_URI")

                // Example: 15 minutes gives 15 × 60 × 1000 = 900,000 ms after the current time.
                val snoozeTime = System.currentTimeMillis() + snoozeMinutes * 60 * 1000
                // Reuses the task id, so this replaces any alarm already pending for the task.
                reminderScheduler.scheduleTaskReminder(
                    taskId,
                    title,
                    desc,
                    category,
                    snoozeTime,
                    customUri
                )
            }
        }
    }

    /**
     * Adds one calendar unit in the default time zone, so the wall-clock time is kept.
     * Calendar.add clamps the day of the month, so MONTHLY from 31 January lands on the last day
     * of February.
     */
    private fun calculateNextOccurrence(currentMillis: Long, recurrence: String): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentMillis
        when (recurrence) {
            "DAILY" -> calendar.add(Calendar.DAY_OF_YEAR, 1)
            "WEEKLY" -> calendar.add(Calendar.WEEK_OF_YEAR, 1)
            "MONTHLY" -> calendar.add(Calendar.MONTH, 1)
            "YEARLY" -> calendar.add(Calendar.YEAR, 1)
            else -> return currentMillis
        }
        return calendar.timeInMillis
    }

    /**
     * Senders of the action intents must use these action strings and this extra key for onReceive
     * to act on them.
     */
    companion object {
        const val ACTION_DONE = "com.talnerex.today.ACTION_DONE"
        const val ACTION_SNOOZE = "com.talnerex.today.ACTION_SNOOZE"
        const val EXTRA_SNOOZE_MINUTES = "EXTRA_SNOOZE_MINUTES"
    }
}
