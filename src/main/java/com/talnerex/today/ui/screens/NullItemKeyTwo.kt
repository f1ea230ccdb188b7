/*
 * Returns null for every item, whatever value it is given.
 */
package com.talnerex.today.ui.screens

object NullItemKeyTwo : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
