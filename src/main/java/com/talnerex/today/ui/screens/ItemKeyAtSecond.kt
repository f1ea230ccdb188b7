/*
 * Turns an item-based key function into a lookup by index.
 */
package com.talnerex.today.ui.screens

class ItemKeyAtSecond(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
