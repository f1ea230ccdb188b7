/*
 * Gives the lazy list the content type of the task at an index.
 */
package com.talnerex.today.ui.screens

internal class TaskItemContentType(
    private val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
