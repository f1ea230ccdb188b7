/*
 * Shows a clear button only while the temporary search text is non-empty. Clicking it empties that
 * state, which removes the button on the next recomposition.
 */
package com.talnerex.today.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class TasksSearchClearIcon(private val tempSearchQuery: MutableState<String>) {
    @Composable
    operator fun invoke() {
        if (tempSearchQuery.value.isNotEmpty()) {
            IconButton(onClick = {
                tempSearchQuery.value = ""
            }, content = clearSearchIcon)
        }
    }
}
