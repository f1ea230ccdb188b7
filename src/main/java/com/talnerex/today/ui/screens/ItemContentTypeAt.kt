package com.talnerex.today.ui.screens

class ItemContentTypeAt<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * Like ItemKeyAt, but the result may be null.
     * Index must lie within items, or List.get throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
