package com.talnerex.today.data

import android.content.Context
import android.net.Uri
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * App settings kept in SharedPreferences: the global reminder tone and the first declined update.
 */
@Singleton
class SettingsManager @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs = context.getSharedPreferences("today_settings", Context.MODE_PRIVATE)

    /** 0 when no update decline is on record. */
    fun getUpdateCancelTimestamp(): Long = prefs.getLong(KEY_UPDATE_CANCEL, 0L)

    fun setUpdateCancelTimestamp(timestamp: Long) {
        prefs.edit().putLong(KEY_UPDATE_CANCEL, timestamp).apply()
    }

    /** Null means the app's default tone. */
    fun getGlobalReminderTone(): String? = prefs.getString(KEY_GLOBAL_TONE, null)

    fun setGlobalReminderTone(uri: Uri?) {
        prefs.edit().putString(KEY_GLOBAL_TONE, uri?.toString()).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_UPDATE_CANCEL = "update_cancel_timestamp"
        const val KEY_GLOBAL_TONE = "global_reminder_tone"
    }
}
