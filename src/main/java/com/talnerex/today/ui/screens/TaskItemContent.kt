/*
 * Renders one upcoming task tile in a lazy list, and a tap reports the task's id rather than its
 * index.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talnerex.today.data.local.entity.TaskEntity

internal class TaskItemContent(
    val items: List<Any?>,
    private val onTaskClick: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // Each item must be a TaskEntity, or the cast throws.
        val task = items[index] as TaskEntity
        UpcomingTaskTile(
            task = task,
            onClick = { onTaskClick(task.id) },
        )
    }
}
