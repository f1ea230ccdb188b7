package com.talnerex.today.ui.screens

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Index must lie within items, or List.get throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
