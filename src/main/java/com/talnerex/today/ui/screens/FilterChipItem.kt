/*
 * Shows one recurrence option from a string list as a Material 3 filter chip in a lazy list row.
 * The chip is selected when the shared state equals its option, and a click writes that option
 * into the state, so only one chip appears selected.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

class FilterChipItem(
    private val items: List<String>,
    private val recurrenceState: MutableState<String>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val option = items[index]
        val selected = recurrenceState.value == option
        // Keyed on option, so recompositions reuse one selector unless this index's option
        // changes.
        val onClick = remember(option) {
            RecurrenceOptionSelector(option, recurrenceState)
        }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { OptionLabel(option).invoke() },
            shape = CircleShape,
            colors = FilterChipDefaults.filterChipColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                selectedContainerColor = Color(0xFF4F46E5),
                selectedLabelColor = Color.White,
            )
        )
    }
}
