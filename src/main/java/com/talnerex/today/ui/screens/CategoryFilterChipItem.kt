/*
 * Draws the chip for items[index], selected when that entry equals the shared filter; a click
 * stores the entry in the filter state.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
class CategoryFilterChipItem(
    private val items: List<String>,
    private val selectedFilter: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie in 0 until items.size, or items[index] throws.
        val cat = items[index]
        val isSelected = selectedFilter.value == cat
        FilterChipMinimal(
            text = cat,
            selected = isSelected,
            onClick = {
                selectedFilter.value = cat
            }
        )
    }
}
