/*
 * Draws one task row in a lazy list. Toggle goes to the view model, open goes to the caller's
 * handler with the task id, share goes to the share helper, and image taps go to the shared
 * full-screen image state.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.ui.viewmodels.TasksViewModel
import com.talnerex.today.utils.TaskShareHelper

@Composable
@Suppress("FunctionName")
internal fun LazyItemScope.TaskItem(
    index: Int,
    items: List<TaskEntity>,
    onTaskClick: (Int) -> Unit,
    viewModel: TasksViewModel,
    context: Context,
    fullScreenImageUri: MutableState<String?>
) {
    // The index must be within items. The task is read again on each recomposition.
    val task = items[index]
    // Not remembered, so a new lambda is built on each recomposition with the task from that pass.
    val onToggle = { viewModel.toggleTaskCompletion(task) }
    // The click lambda is rebuilt when the handler or task changes. The image lambda has no keys
    // and keeps the first state object.
    TaskListItem(
        task = task,
        onToggle = onToggle,
        onClick = remember(onTaskClick, task) { { onTaskClick(task.id) } },
        onShare = { TaskShareHelper.shareToWhatsApp(context, task) },
        onImageClick = remember { { uri: String -> fullScreenImageUri.value = uri } }
    )
}
