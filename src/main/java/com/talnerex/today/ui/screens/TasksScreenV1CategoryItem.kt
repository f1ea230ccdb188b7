/*
 * Draws one selectable category chip for a lazy list item. The class holds the category names and
 * a MutableState for the selected filter, which it receives from outside. For a given index,
 * invoke looks up the category and marks it selected when it equals the state's value. It picks an
 * icon from the lowercased name and writes the category into the state on click. Every other
 * reader of that state then sees the new selection.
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.List as ListIcon
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Category filter chip shown for each item of the categories list
class TasksScreenV1CategoryItem(
    private val items: List<String>,
    private val selectedFilter: MutableState<String>
) {
    /**
     * As an operator extension on LazyItemScope, this can be called with plain call syntax, such
     * as this(index), from inside an item's scope.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // get throws IndexOutOfBoundsException unless index is within 0 until items.size, so
        // the item count given to the list must match items.
        val cat = items.get(index)
        val isSelected = selectedFilter.value == cat
        
        // Icon per category name
        val icon = when(cat.lowercase()) {
            "todo" -> Icons.Default.CheckCircle
            "idea" -> Icons.Default.Star
            "to share" -> Icons.Default.Person
            else -> Icons.Default.ListIcon
        }
        
        // Padding comes last, inside background and clickable, so both the colored rounded shape
        // and the touch area include the 16 by 8 dp padding.
        Box(
            modifier = Modifier
                .background(
                    color = if (isSelected) MaterialTheme.colorScheme.primary 
                            else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f),
                    shape = RoundedCornerShape(20.dp)
                )
                .clickable(
                    onClick = { selectedFilter.value = cat }
                )
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The null content description treats the icon as decorative, since the Text
                // beside it carries the label.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = if (isSelected) MaterialTheme.colorScheme.onPrimary 
                           else MaterialTheme.colorScheme.onSurfaceVariant
                )
                // These colors mirror the icon tint, so the label and the icon switch together
                // with isSelected.
                androidx.compose.material3.Text(
                    cat,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = if (isSelected) MaterialTheme.colorScheme.onPrimary 
                            else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
