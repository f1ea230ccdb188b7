package com.talnerex.today.ui.screens

// Default per-item function for lazy items: always yields null.
object NullItemKey : Function1<Any?, Nothing?> {
    /**
     * A null key makes lazy lists identify items by position.
     */
    override fun invoke(item: Any?): Nothing? = null
}
