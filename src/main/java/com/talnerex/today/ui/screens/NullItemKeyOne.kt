/*
 * Function object that ignores its argument and always returns null.
 */
package com.talnerex.today.ui.screens

object NullItemKeyOne : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
