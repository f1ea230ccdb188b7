package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.ui.viewmodels.TasksViewModel

internal class ToggleTaskCompletion(private val viewModel: TasksViewModel, private val task: TaskEntity) : Function0<Unit> {
  override operator fun invoke(): Unit {
    // Toggles the task captured at construction, even if newer data exists.
    viewModel.toggleTaskCompletion(task)
  }
}
