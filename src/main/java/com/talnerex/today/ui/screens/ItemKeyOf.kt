/*
 * Maps a list index to the key of the item there.
 */
package com.talnerex.today.ui.screens

class ItemKeyOf(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
  override operator fun invoke(index: Int): Any = key.invoke(items.get(index))
}
