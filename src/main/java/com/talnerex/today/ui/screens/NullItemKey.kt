package com.talnerex.today.ui.screens

/**
 * Stateless, so one instance serves every caller. It returns null for any item.
 */
object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
