/*
 * Draws the leading "All" chip of a category row, reading and writing a shared selection state
 * that holds either "All" or a category name.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Chip at the head of the category row that clears the category filter. */
internal class AllCategoryChip(private val selectedCategory: MutableState<String>) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        // Setting "All" makes the category chips, which compare the state against their own names,
        // show as unselected.
        CategoryChip(
            icon = Icons.Default.List,
            label = "All",
            isSelected = selectedCategory.value == "All",
            onClick = { selectedCategory.value = "All" },
        )
    }
}
