package com.talnerex.today.ui.screens

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Index must lie within items, or List.get throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
