/*
 * Turns a per-task content-type function into an index lookup by reading items at that index.
 */
package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.TaskEntity

internal class TasksScreenV1ItemContentType(
    private val contentType: (TaskEntity) -> Any?,
    private val items: List<TaskEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
