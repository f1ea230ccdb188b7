/*
 * Turns an alarm broadcast into a high-priority reminder notification. The extras name the task,
 * its text and optionally a tone. The tone decides the channel, and the task id decides both the
 * notification id and three PendingIntent request codes. SettingsManager is fetched through a Hilt
 * entry point, because this receiver has no @AndroidEntryPoint and gets no field injection.
 */
package com.talnerex.today.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.talnerex.today.MainActivity
import com.talnerex.today.R
import com.talnerex.today.data.SettingsManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Receives the alarm that ReminderScheduler sets and posts the task's reminder, with Done and
 * Snooze actions for TaskActionReceiver; tapping it opens the task in MainActivity.
 */
class TaskReminderReceiver : BroadcastReceiver() {

    /**
     * Lets onReceive pull the singleton SettingsManager out of the application component by hand.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface SettingsEntryPoint {
        fun settingsManager(): SettingsManager
    }

    override fun onReceive(context: Context, intent: Intent) {
        val taskId = intent.getLongExtra("EXT_TASK_ID", -1L)
        // -1 is the fallback when the extra is absent, so such a broadcast posts nothing.
        if (taskId == -1L) return
        val title = intent.getStringExtra("EXT_TASK_TITLE") ?: ""
        val description = intent.getStringExtra("EXT_TASK_DESC") ?: ""

        // The task's own tone, else the global one, else the app's default tone.
        val tone = intent.getStringExtra("EXT_CUSTOM_ALARM_URI")
            ?: EntryPointAccessors.fromApplication(context, SettingsEntryPoint::class.java)
                .settingsManager().getGlobalReminderTone()
            ?: "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/${R.raw.default_tone}"
        val sound = Uri.parse(tone)

        // A channel's sound is fixed once created, so each tone gets a channel of its own.
        val channelId = "task_reminders_${tone.hashCode()}"
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(channelId, "Task reminders", NotificationManager.IMPORTANCE_HIGH).apply {
                setSound(sound, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
            }
        )

        val openIntent = Intent(context, MainActivity::class.java).apply {
            // With SINGLE_TOP, a MainActivity already on top gets onNewIntent, which there
            // restarts navigation with this intent.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("notification_task_id", taskId.toInt())
        }
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // Each task gets three consecutive codes: task 7 uses 21 for opening, 22 for Done and 23
        // for Snooze, and task 8 starts at 24. With FLAG_UPDATE_CURRENT, a task therefore only
        // ever replaces its own PendingIntents.
        val requestCode = taskId.toInt() * 3
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.noticon)
            .setContentTitle(title)
            .setContentText(description)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(sound)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, requestCode, openIntent, flags))
            .addAction(0, "Done", actionIntent(context, intent, TaskActionReceiver.ACTION_DONE, requestCode + 1))
            .addAction(0, "Snooze", actionIntent(context, intent, TaskActionReceiver.ACTION_SNOOZE, requestCode + 2))
            .build()
        // Using the task id means a second reminder for the same task replaces the first
        // notification instead of stacking.
        manager.notify(taskId.toInt(), notification)
    }

    // The action carries the alarm's extras on, which is what Snooze schedules again from.
    private fun actionIntent(context: Context, alarm: Intent, action: String, requestCode: Int): PendingIntent {
        // putExtras copies every alarm extra, the task id included, into the action intent.
        val intent = Intent(context, TaskActionReceiver::class.java).setAction(action).putExtras(alarm)
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
