/*
 * Text-change callback that stores each new field value in the shared commentText state, which the
 * field reads back.
 */
package com.talnerex.today.ui.screens

import androidx.compose.runtime.MutableState

internal class CommentTextChangedAction(
    private val commentText: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        commentText.value = it
    }
}
