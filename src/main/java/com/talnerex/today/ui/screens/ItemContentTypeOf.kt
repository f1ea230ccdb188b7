/*
 * Maps a list index to the content type of the item there.
 */
package com.talnerex.today.ui.screens

class ItemContentTypeOf(private val contentType: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
  override operator fun invoke(index: Int): Any = contentType.invoke(items.get(index))
}
