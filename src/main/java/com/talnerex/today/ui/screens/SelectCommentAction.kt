package com.talnerex.today.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectCommentAction(
    private val taskId: String,
    private val selectedTaskForComment: MutableState<String?>,
) : Function0<Unit> {
    // Toggles the comment section of this task open or closed.
    override fun invoke() {
        // The state holds a single id, so selecting this task replaces any other selected one.
        selectedTaskForComment.value =
            if (selectedTaskForComment.value == taskId
            ) {
                null
            } else {
                taskId
            }
    }
}
