package com.talnerex.today.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.ui.viewmodels.TasksViewModel

// ── Confirm delete dialog ─────────────────────────────────
class DeleteTaskButton(
    private val viewModel: TasksViewModel,
    private val task: TaskEntity,
    private val showDeleteConfirm: MutableState<Boolean>
) {
    /**
     * ConfirmDeleteClick gets the task and the dialog's visibility state; the button label comes
     * from the shared deleteButtonText content.
     */
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = ConfirmDeleteClick(
                viewModel,
                task,
                showDeleteConfirm
            ), content = deleteButtonText
        )
    }
}
