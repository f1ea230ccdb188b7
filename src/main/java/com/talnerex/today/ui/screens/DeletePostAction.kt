/*
 * Click handler for the owner's Delete menu item: it removes the shared task, found by group name
 * and task id, then closes the menu and shows a toast.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talnerex.today.data.local.entity.GroupEntity
import com.talnerex.today.ui.viewmodels.GroupsViewModel

internal class DeletePostAction(
    private val viewModel: GroupsViewModel,
    private val group: GroupEntity,
    private val taskId: String,
    private val context: Context,
    private val showMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteSharedTask(group.name, taskId)
        showMenu.value = false
        // Shown after every call, whatever deleteSharedTask does.
        Toast.makeText(context, "Post deleted", Toast.LENGTH_SHORT).show()
    }
}
