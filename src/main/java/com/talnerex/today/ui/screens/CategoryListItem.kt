/*
 * Draws one category chip for a lazy list row; tapping the chip selects it by writing its name
 * into categoryState. Categories that the view model's categoryManager does not report as default
 * also get edit and delete icons. These icons only stage values in the caller-owned MutableState
 * holders and raise dialog flags, so the caller must read them to show and act on the dialogs.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talnerex.today.ui.viewmodels.TasksViewModel

/**
 * The caller passes in every state holder, so this item keeps no state of its own and recomposes
 * whenever the caller's values change.
 */
@Composable
fun LazyItemScope.CategoryListItem(
    items: List<String>,
    index: Int,
    viewModel: TasksViewModel,
    categoryState: MutableState<String>,
    editingCategoryOldName: MutableState<String?>,
    editingCategoryNewName: MutableState<String>,
    showEditCategoryDialog: MutableState<Boolean>,
    deletingCategoryName: MutableState<String?>,
    showDeleteCategoryDialog: MutableState<Boolean>
) {
    // index must be within items, or this lookup throws.
    val cat = items[index]
    // Selection is matched by name, so two entries with equal names would both be highlighted.
    val isSelected = categoryState.value == cat
    val isCustom = !viewModel.categoryManager.isDefault(cat)
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // A selected chip gets a filled background and a transparent border, and an unselected one
        // gets an outline border. Because clickable comes before padding, the padded area also
        // selects the chip.
        Box(Modifier.background(if (isSelected) Color(0xFF4F46E5) else Color.Transparent, RoundedCornerShape(20.dp)).border(
            1.dp,
            if (isSelected) Color.Transparent else MaterialTheme.colorScheme.outline,
            RoundedCornerShape(20.dp)
        ).clickable { categoryState.value = cat }.padding(horizontal = 16.dp, vertical = 8.dp), contentAlignment = Alignment.TopStart) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = cat,
                    color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Medium
                )
                // Default categories show only their name and cannot be edited or deleted from
                // here.
                if (isCustom) {
                    Icon(
                        imageVector = Icons.Default.Edit,
                        contentDescription = "Edit $cat",
                        modifier = Modifier
                            .size(14.dp)
                            .clickable {
                                // The old name records which category is being renamed.
                                editingCategoryOldName.value = cat
                                // Setting the new name to the current one makes the edit dialog
                                // start with the existing text.
                                editingCategoryNewName.value = cat
                                showEditCategoryDialog.value = true
                            },
                        tint = if (isSelected) MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.7f)
                               else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Delete $cat",
                        modifier = Modifier
                            .size(14.dp)
                            .clickable {
                                // Only the name is staged here; the delete itself waits until the
                                // caller's dialog is confirmed.
                                deletingCategoryName.value = cat
                                showDeleteCategoryDialog.value = true
                            },
                        tint = (if (isSelected) MaterialTheme.colorScheme.onPrimary
                                else MaterialTheme.colorScheme.error).copy(alpha = 0.7f)
                    )
                }
            }
        }
    }
}
