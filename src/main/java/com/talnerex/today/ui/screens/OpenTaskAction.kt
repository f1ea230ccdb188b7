/*
 * Click handler that passes the captured task's id to onTaskClick, so each instance serves one
 * task.
 */
package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.TaskEntity

@Suppress("FunctionName")
internal class OpenTaskAction(
    private val onTaskClick: Function1<Int, Unit>,
    private val task: TaskEntity
) : Function0<Unit> {
    override fun invoke() {
        onTaskClick(task.id)
    }
}
