/*
 * A content-type function that returns null for every item.
 */
package com.talnerex.today.ui.screens

internal object CategoryNullItemType : Function1<Any?, Void?> {
    override fun invoke(it: Any?) = null
}
