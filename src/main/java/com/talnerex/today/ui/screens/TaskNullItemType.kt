/*
 * A content-type function that returns null for every task item.
 */
package com.talnerex.today.ui.screens

internal object TaskNullItemType : Function1<Any?, Void?> {
    override fun invoke(it: Any?) = null
}
