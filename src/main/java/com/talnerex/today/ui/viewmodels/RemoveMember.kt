/*
 * Removes one address from a group's member and pending lists and saves the changed copy.
 */
package com.talnerex.today.ui.viewmodels

import com.talnerex.today.data.local.entity.GroupEntity

internal suspend fun GroupsViewModel.removeMember(group: GroupEntity, emailToRemove: String) {
    val currentMembers = group.memberEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() && it != emailToRemove }
    val currentPending = group.pendingApprovalEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() && it != emailToRemove }

    val updatedGroup = group.copy(
        memberEmails = currentMembers.joinToString(","),
        pendingApprovalEmails = currentPending.joinToString(",")
    )
    repository.updateGroup(updatedGroup)
}
