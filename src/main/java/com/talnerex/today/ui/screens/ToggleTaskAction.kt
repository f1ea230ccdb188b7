/*
 * Click handler that passes its captured task to the view model's toggleTaskCompletion. The object
 * passed is the one held since construction.
 */
package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.ui.viewmodels.TasksViewModel

@Suppress("FunctionName")
internal class ToggleTaskAction(
    private val viewModel: TasksViewModel,
    private val task: TaskEntity
) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleTaskCompletion(task)
    }
}
