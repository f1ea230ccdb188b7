/*
 * Draws the pill-shaped "Add" chip shown as a lazy list item; tapping it only flips the shared
 * dialog flag to true, leaving the dialog itself to whichever composable observes that state.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class AddCategoryItemContent(
    private val showAddCategoryDialog: MutableState<Boolean>
) {

    /**
     * Declared as an extension on LazyItemScope, so it can only be invoked from inside a lazy list
     * item block, though the body does not use the scope.
     */
    @Composable
    operator fun LazyItemScope.invoke() {

                // Modifier order matters: the border is drawn at the outer edge, the click area
                // covers the whole chip, and the padding applies inside both so the content sits
                // away from the border.
                Box(
                    modifier = Modifier
                        .border(1.dp, Color(0xFF4F46E5), RoundedCornerShape(20.dp))
                        .clickable {
                            showAddCategoryDialog.value = true
                        }
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // The icon is decorative, so contentDescription is null and the adjacent
                        // text carries the meaning for accessibility.
                        Icon(
                            Icons.Default.Add,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color(0xFF4F46E5)
                        )
                        Text(
                            "Add",
                            color = Color(0xFF4F46E5),
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            
    }
}
