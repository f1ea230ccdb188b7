package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.TaskEntity

internal class TasksScreenV1ItemKey(
    private val key: (TaskEntity) -> Any,
    private val items: List<TaskEntity>
) : (Int) -> Any {
    /**
     * Index must be valid for items; the key comes from the caller's function.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
