/*
 * Renders the confirm action of the add-category dialog: on click it asks the view model's
 * category manager to add the typed name, and on success selects that name and refreshes the
 * shared category list, otherwise shows a toast.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.talnerex.today.ui.viewmodels.TasksViewModel

internal class AddCategoryConfirmButton(
    private val viewModel: TasksViewModel,
    private val context: Context,
    private val newCategoryName: MutableState<String>,
    private val category: MutableState<String>,
    private val categories: MutableState<List<String>>,
    private val showAddCategoryDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {

                    TextButton(
                        onClick = {
                            if (viewModel.categoryManager.addCategory(newCategoryName.value)) {
                                category.value = newCategoryName.value.trim()
                                // The list is re-read from the manager so the shown categories
                                // come from it rather than being appended locally.
                                categories.value = viewModel.categoryManager.getAllCategories()
                            } else {
                                Toast.makeText(context, "Category already exists or is empty", Toast.LENGTH_SHORT).show()
                            }
                            showAddCategoryDialog.value = false
                            newCategoryName.value = ""
                        }
                    ) { Text("Add", color = Color(0xFF6C63FF)) }
                
    }
}
