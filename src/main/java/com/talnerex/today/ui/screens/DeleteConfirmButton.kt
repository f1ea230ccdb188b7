/*
 * Draws a text button whose click runs a DeleteTaskAction built from the view model, the task and
 * the confirm-visibility state. Its content comes from deleteButtonText.
 */
package com.talnerex.today.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.ui.viewmodels.TasksViewModel

@Suppress("FunctionName")
internal class DeleteConfirmButton(
    private val viewModel: TasksViewModel,
    private val task: TaskEntity,
    private val showDeleteConfirm: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = DeleteTaskAction(viewModel, task, showDeleteConfirm), content = deleteButtonText)
    }
}
