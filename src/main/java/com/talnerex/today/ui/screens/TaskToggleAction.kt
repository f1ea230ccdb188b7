/*
 * A function object that, when invoked, asks the view model to toggle the completion state of the
 * stored task.
 */
package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.ui.viewmodels.TasksViewModel

internal class TaskToggleAction(
    private val viewModel: TasksViewModel,
    private val task: TaskEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleTaskCompletion(task)
    }
}
