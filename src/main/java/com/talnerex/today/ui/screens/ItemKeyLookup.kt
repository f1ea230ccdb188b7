/*
 * Turns a per-item key function into one that takes an index into items.
 */
package com.talnerex.today.ui.screens

class ItemKeyLookup(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(value: Int): Any {
        return key(items[value])
    }
}
