/*
 * Like-button callback that forwards the group's name and the task id to likeTask and keeps no
 * state of its own.
 */
package com.talnerex.today.ui.screens

import com.talnerex.today.data.local.entity.GroupEntity
import com.talnerex.today.ui.viewmodels.GroupsViewModel

internal class LikeTaskAction(
    private val viewModel: GroupsViewModel,
    private val group: GroupEntity,
    private val taskId: String,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.likeTask(group.name, taskId)
    }
}
