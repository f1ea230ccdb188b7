/*
 * A callback with no arguments that forwards the captured task's id to the given click handler.
 */
package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.TaskEntity

class TaskClickAction(
    private val onTaskClick: (Int) -> Unit,
    private val task: TaskEntity
) : () -> Unit {
    override fun invoke() {
        onTaskClick(task.id)
    }
}
