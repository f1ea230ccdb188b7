/*
 * A function object that ignores its argument and always returns null.
 */
package com.talnerex.today.ui.screens

private object ItemsNullLambda1 : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
