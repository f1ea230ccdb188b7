/*
 * Click handler that asks the view model to block a post's owner, then closes the surrounding menu
 * and shows a short toast.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talnerex.today.ui.viewmodels.GroupsViewModel

internal class BlockUserAction(
    private val viewModel: GroupsViewModel,
    private val ownerEmail: String,
    private val context: Context,
    private val showMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.blockUser(ownerEmail)
        showMenu.value = false
        // Shown unconditionally; no result from blockUser is checked.
        Toast.makeText(context, "User blocked", Toast.LENGTH_SHORT).show()
    }
}
