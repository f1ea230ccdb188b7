/*
 * Gives the lazy list the content type of the category at an index.
 */
package com.talnerex.today.ui.screens

internal class CategoryItemContentType(
    private val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
