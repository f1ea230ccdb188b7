/*
 * Turns a list index into a content type by handing the item at that index to the content-type
 * function. An out-of-range index throws.
 */
package com.talnerex.today.ui.screens

private class ItemContentTypeAt2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
