package com.talnerex.today.ui.screens

class ItemKeyAt<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>,
) : Function1<Int, Any> {
    /**
     * Maps a list position to that item's key. An out-of-range index throws.
     * Index must lie within items, or List.get throws.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
