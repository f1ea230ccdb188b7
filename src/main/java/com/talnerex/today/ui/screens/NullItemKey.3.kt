package com.talnerex.today.ui.screens

object NullItemKey : Function1<Any?, Any?> {
  /**
   * Always returns null, whatever item is passed, including non-null ones.
   */
  override operator fun invoke(item: Any?): Any? = null
}
