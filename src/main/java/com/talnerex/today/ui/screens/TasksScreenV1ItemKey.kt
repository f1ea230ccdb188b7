package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.TaskEntity

// Maps an item index to the key of that item
class TasksScreenV1Key(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    /**
     * Key of the item at index, as computed by key.
     */
    override operator fun invoke(index: Int): Any = key(items.get(index))
}

internal class TasksScreenV1ItemKey(
    private val key: (TaskEntity) -> Any,
    private val items: List<TaskEntity>
) : (Int) -> Any {
    /**
     * Index must be valid for items; the key comes from the caller's function.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
