/*
 * Draws the "All" filter chip. The chip shows as selected while the shared filter holds "All
 * Tasks", and clicking it sets that value.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class TasksAllFilterChip(private val selectedFilter: MutableState<String>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Selection is tested against the stored value "All Tasks", not against the shown label
        // "All".
        val isSelected = selectedFilter.value == "All Tasks"
        FilterChipMinimal(
            text = "All",
            selected = isSelected,
            onClick = {
                selectedFilter.value = "All Tasks"
            }
        )
    }
}
