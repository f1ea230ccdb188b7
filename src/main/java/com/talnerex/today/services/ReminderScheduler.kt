/*
 * Schedules and cancels one alarm per task, which broadcasts to TaskReminderReceiver with the
 * task's details as extras. Each alarm's PendingIntent uses the task id, truncated to Int, as its
 * request code. Scheduling the same task again therefore replaces its earlier alarm, and
 * cancelTaskReminder finds that alarm by rebuilding a matching intent.
 */
package com.talnerex.today.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class ReminderScheduler @Inject constructor(
    @ApplicationContext private val context: Context
) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun scheduleTaskReminder(
        taskId: Long,
        title: String,
        description: String,
        category: String,
        reminderTimeMillis: Long,
        customAlarmUri: String? = null
    ) {
        val intent = Intent(context, TaskReminderReceiver::class.java).apply {
            putExtra("EXT_TASK_ID", taskId)
            putExtra("EXT_TASK_TITLE", title)
            putExtra("EXT_TASK_DESC", description)
            putExtra("EXT_TASK_CATEGORY", category)
            customAlarmUri?.let { putExtra("EXT_CUSTOM_ALARM_URI", it) }
        }

        // FLAG_UPDATE_CURRENT swaps in the new extras when a matching PendingIntent already
        // exists. Ids that differ only above the low 32 bits give the same request code.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            taskId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val alarmClockInfo = AlarmManager.AlarmClockInfo(reminderTimeMillis, pendingIntent)
        // From Android 12, exact alarms need the exact-alarm permission. Without it the code falls
        // back to the inexact set(), which may fire later than reminderTimeMillis.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAlarmClock(alarmClockInfo, pendingIntent)
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeMillis, pendingIntent)
            }
        } else {
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent)
        }
    }

    fun cancelTaskReminder(taskId: Long) {
        // Extras are not part of PendingIntent matching, so this bare intent with the same
        // component and request code resolves to the scheduled one.
        val intent = Intent(context, TaskReminderReceiver::class.java)
        
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            taskId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        alarmManager.cancel(pendingIntent)
    }
}
