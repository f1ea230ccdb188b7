/*
 * Renders one lazy-list row by taking the task at the given index and handing it to TaskCard with
 * action objects for opening, toggling, long-press and the full-size image.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.ui.viewmodels.TasksViewModel

internal class TasksScreenV1ItemContent(
    private val items: List<TaskEntity>,
    private val onTaskClick: (TaskEntity) -> Unit,
    private val viewModel: TasksViewModel,
    private val fullScreenImageUri: MutableState<String?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Indices outside items throw, so callers must keep index within the list size.
        val task = items[index]
        val ctx = LocalContext.current
        TaskCard(
            task = task,
            onOpenDetails = TaskOpenAction({ onTaskClick(task) }, task),
            onToggleComplete = remember(task, onTaskClick) {
                // Rebuilt only when task or onTaskClick changes.
                TaskToggleAction(viewModel, task)
            },
            onLongClick = TaskContextAction(ctx, task),
            onFullImage = remember { ImageDismissAction(fullScreenImageUri) }
        )
    }
}
