/*
 * Binds a single-line outlined text field to the shared newCategoryName state, which the confirm
 * and cancel buttons later read and reset.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CategoryNameField(
    private val newCategoryName: MutableState<String>
) {

    @Composable
    operator fun invoke() {

                    // Each keystroke writes straight into the shared state, and the field displays
                    // that state back, so clearing it elsewhere empties the field on
                    // recomposition.
                    OutlinedTextField(
                        value = newCategoryName.value,
                        onValueChange = { newCategoryName.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Category name") },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )
                
    }
}
