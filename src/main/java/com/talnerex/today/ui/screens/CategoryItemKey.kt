package com.talnerex.today.ui.screens

/** Maps a list index to the lazy-list key of the category at that index. */
internal class CategoryItemKey(
    private val key: (Any?) -> Any,
    val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws; the key is derived from the item there.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
