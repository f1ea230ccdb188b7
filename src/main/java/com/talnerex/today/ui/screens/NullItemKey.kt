package com.talnerex.today.ui.screens

// Default per-item function for lazy items: always yields null.
/**
 * Stateless, so one instance serves every caller. It returns null for any item.
 * A null key makes lazy lists identify items by position.
 * Always returns null, whatever item is passed, including non-null ones.
 */
object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
