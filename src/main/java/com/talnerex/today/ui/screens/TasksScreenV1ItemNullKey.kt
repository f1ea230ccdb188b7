/*
 * Returns null for every task, whatever its contents.
 */
package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.TaskEntity

internal class TasksScreenV1ItemNullKey : (TaskEntity) -> Nothing? {
    override fun invoke(task: TaskEntity): Nothing? = null
}
