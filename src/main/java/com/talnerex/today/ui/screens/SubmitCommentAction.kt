/*
 * Send handler for the comment field: it posts the current text under the group's name and task
 * id, then empties the field.
 */
package com.talnerex.today.ui.screens

import androidx.compose.runtime.MutableState
import com.talnerex.today.data.local.entity.GroupEntity
import com.talnerex.today.ui.viewmodels.GroupsViewModel

internal class SubmitCommentAction(
    private val viewModel: GroupsViewModel,
    private val group: GroupEntity,
    private val taskId: String,
    private val commentText: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Whitespace-only text such as "  " is skipped and left in the field; other text is sent
        // untrimmed.
        if (!commentText.value
                .isBlank()
        ) {
            viewModel.addComment(
                group.name,
                taskId,
                commentText.value
            )
            commentText.value = ""
        }
    }
}
