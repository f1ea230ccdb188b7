/*
 * Maps a list index to a key by passing the item at that index to the key function.
 */
package com.talnerex.today.ui.screens

private class ItemKeyAt1(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
