/*
 * Click callback that stores its fixed option in the shared state, recomposing its readers.
 */
package com.talnerex.today.ui.screens

import androidx.compose.runtime.MutableState

internal class RecurrenceOptionSelector(
    private val option: String,
    private val recurrenceState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        recurrenceState.value = option
    }
}
