/*
 * A callback with no arguments that passes the whole captured task entity, not just its id, to the
 * view model's completion toggle.
 */
package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.ui.viewmodels.TasksViewModel

// ── Toggle completion: sends update to ViewModel ──────────
class ToggleTaskCompletion(
    private val viewModel: TasksViewModel,
    private val task: TaskEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleTaskCompletion(
            task
        )
    }
}
