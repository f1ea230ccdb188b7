/*
 * Reports a click on one task by passing its id to onTaskClick.
 */
package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.TaskEntity

internal class OpenTask(private val onTaskClick: Function1<Int, Unit>, private val task: TaskEntity) : Function0<Unit> {
  override operator fun invoke(): Unit {
    onTaskClick.invoke(task.id)
  }
}
