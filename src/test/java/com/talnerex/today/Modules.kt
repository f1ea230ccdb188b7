/*
 * Gives tests the application context, a settings manager and the database that the app itself
 * opened. The database is read by reflection from the static INSTANCE field behind ToDayDatabase's
 * companion, so tests and app share one instance.
 */
package com.talnerex.today

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talnerex.today.data.SettingsManager
import com.talnerex.today.data.local.ToDayDatabase

/** The app's own singletons, from its Hilt graph. */
object Modules {
    fun context(): Context = ApplicationProvider.getApplicationContext()
    /**
     * Builds a new SettingsManager on each call.
     */
    fun settings(): SettingsManager = SettingsManager(context())
    fun database(): ToDayDatabase = DatabaseHolder.get()
}

private object DatabaseHolder {
    fun get(): ToDayDatabase {
        val field = ToDayDatabase.Companion::class.java.declaringClass.getDeclaredField("INSTANCE").apply { isAccessible = true }
        // If the app has not opened its database yet, the field is null and the cast throws.
        return field.get(null) as ToDayDatabase
    }
}
