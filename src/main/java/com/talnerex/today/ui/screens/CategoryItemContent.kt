/*
 * Renders one category chip in a lazy row, choosing its icon from the category name and sharing
 * the selection with the other chips through one state.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.List as ListIcon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CategoryItemContent(
    val items: List<Any?>,
    private val selectedCategory: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // Each item must be a String, or the cast throws ClassCastException.
        val cat = items[index] as String
        // Case is ignored, so "Idea" gets the star, and unknown names get the list icon.
        val icon = when (cat.lowercase()) {
            "idea" -> Icons.Default.Star
            "to share" -> Icons.Default.Share
            "todo" -> Icons.Default.ListIcon
            else -> Icons.Default.ListIcon
        }

        CategoryChip(
            icon = icon,
            label = cat,
            isSelected = selectedCategory.value == cat,
            onClick = { selectedCategory.value = cat },
        )
    }
}
