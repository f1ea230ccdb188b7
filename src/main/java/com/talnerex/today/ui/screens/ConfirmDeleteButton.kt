/*
 * Shows a text button whose click sets the shared delete-confirmation flag to false, so anything
 * reading that state sees it cleared.
 */
package com.talnerex.today.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun ConfirmDeleteButton(showDeleteConfirm: MutableState<Boolean>) {
    // Remembered without keys, so the same lambda survives recompositions and keeps writing to the
    // first state object passed in.
    val onClick = remember { { showDeleteConfirm.value = false } }
    TextButton(
        onClick = onClick,
        content = cancelButtonText
    )
}
