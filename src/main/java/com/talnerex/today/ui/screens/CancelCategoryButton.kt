/*
 * Renders the dialog's Cancel button, which closes the dialog by clearing the shared flag and
 * empties the typed name so the next opening starts blank.
 */
package com.talnerex.today.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CancelCategoryButton(
    private val showAddCategoryDialog: MutableState<Boolean>,
    private val newCategoryName: MutableState<String>
) {

    @Composable
    operator fun invoke() {

                    // Nothing reaches the category manager here.
                    TextButton(
                        onClick = {
                            showAddCategoryDialog.value = false
                            newCategoryName.value = ""
                        }
                    ) { Text("Cancel") }
                
    }
}
