/*
 * Turns a per-item content-type function into one that takes an index into items.
 */
package com.talnerex.today.ui.screens

class ItemContentTypeLookup(
    private val contentType: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(value: Int): Any {
        return contentType(items[value])
    }
}
