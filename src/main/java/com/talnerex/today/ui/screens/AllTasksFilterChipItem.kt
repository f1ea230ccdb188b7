/*
 * Draws the fixed "All Tasks" chip inside a lazy list or row, marked selected when the shared
 * selectedFilter string equals that label. Selection switches three colours together: the rounded
 * background, the icon tint and the text colour move between the primary pair and a faint
 * surfaceVariant with onSurfaceVariant content. A click goes through a SelectFilterAction built
 * from the label and the same state holder.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class AllTasksFilterChipItem(
    private val selectedFilter: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val cat = "All Tasks"
        // Reading the state's value during composition subscribes this chip to it, so the chip
        // redraws whenever the filter value changes.
        val isSelected = selectedFilter.value == cat
        // The remember call below has no keys, so the click action is built once, when the item
        // first composes, and is reused on later recompositions.
        Box(
            modifier = Modifier
                .background(
                    if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant.copy(
                        alpha = 0.2f
                    ), RoundedCornerShape(20.dp)
                )
                .clickable(
                    onClick = remember { SelectFilterAction(cat, selectedFilter) }
                )
                .padding(
                    horizontal = 16.dp,
                    vertical = 8.dp
                ),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(
                    6.dp
                )
            ) {
                // There is no content description because the Text beside the icon already carries
                // the label.
                Icon(
                    Icons.Default.List,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    text = cat,
                    color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
