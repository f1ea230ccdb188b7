/*
 * A function object that passes the stored task's id to the click handler when invoked.
 */
package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.TaskEntity

internal class TaskOpenAction(
    private val onTaskClick: (Int) -> Unit,
    private val task: TaskEntity
) : () -> Unit {
    override fun invoke() {
        onTaskClick(task.id)
    }
}
