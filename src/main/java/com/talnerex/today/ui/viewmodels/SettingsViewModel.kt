/*
 * Exposes the global reminder tone as a StateFlow, seeded from SettingsManager when the view model
 * is created; each change is written to SettingsManager first and then mirrored into the flow so
 * observers update without re-reading storage.
 */
package com.talnerex.today.ui.viewmodels

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.talnerex.today.data.SettingsManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val settingsManager: SettingsManager
) : ViewModel() {

    private val _globalReminderTone = MutableStateFlow(settingsManager.getGlobalReminderTone())
    val globalReminderTone: StateFlow<String?> = _globalReminderTone.asStateFlow()

    fun setGlobalReminderTone(uri: Uri?) {
        settingsManager.setGlobalReminderTone(uri)
        // A null Uri clears the flow value to null.
        _globalReminderTone.value = uri?.toString()
    }
}
