/*
 * Builds the items of a post's overflow menu, choosing them by comparing the post's owner email
 * with the current user's email. Each item gets a small action object that holds the view model,
 * the context and the shared showMenu flag, so each action can close the menu itself after acting.
 * group is passed only to the delete action.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.talnerex.today.data.local.entity.GroupEntity
import com.talnerex.today.ui.viewmodels.GroupsViewModel

internal class DropdownMenuContent(
    private val task: Map<String, Any?>,
    private val viewModel: GroupsViewModel,
    private val taskId: String,
    private val context: Context,
    private val showMenu: MutableState<Boolean>,
    private val group: GroupEntity,
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        // A missing or non-String ownerEmail becomes an empty string, and that value then decides
        // the branch below.
        val   ownerEmail = task["ownerEmail"] as? String ?: ""
        // Other users' posts can be reported or their owner blocked; own posts can be deleted.
        if (ownerEmail != viewModel.currentUserEmail) {
            // Report is handled by ReportPostAction, which gets the task id, not the owner's
            // email.
            DropdownMenuItem(
                text = { Text("Report") },
                onClick = ReportPostAction(taskId, viewModel, context, showMenu),
                leadingIcon = { Icon(Icons.Default.Flag, contentDescription = null) },
            )
            // Blocks by the owner's email, the same value used in the comparison above.
            DropdownMenuItem(
                text = { Text("Block User") },
                onClick = BlockUserAction(viewModel, ownerEmail, context, showMenu),
                leadingIcon = { Icon(Icons.Default.Block, contentDescription = null) },
            )
        } else {
            // Delete sends group.name and taskId; the owner email is not passed on.
            DropdownMenuItem(
                text = { Text("Delete") },
                onClick = DeletePostAction(
                    viewModel,
                    group,
                    taskId,
                    context,
                    showMenu
                ),
                leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) },
            )
        }
    }
}
