package com.talnerex.today.ui.viewmodels

import androidx.lifecycle.viewModelScope
import com.talnerex.today.data.local.entity.GroupEntity
import kotlinx.coroutines.launch

fun GroupsViewModel.updateGroupDetailed(
    group: GroupEntity,
    newMemberEmails: String,
    newName: String,
    newPhotoUri: String,
    onUnregisteredEmails: (List<String>) -> Unit
) {
    viewModelScope.launch {
        // Blank entries and stray spaces are dropped, so an empty string yields an empty list.
        val oldEmails = group.memberEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val newEmails = newMemberEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val addedEmails = newEmails.filter { it !in oldEmails }
        // This fallback becomes the invitation sender when no current email exists.
        val myEmail = authRepository.getCurrentUserEmail() ?: "A user"
        val unregisteredAdded = mutableListOf<String>()

        val newPendingEmails = group.pendingApprovalEmails
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toMutableList()

        addedEmails.forEach { email ->
            // Ignore self if I accidentally added myself in the list
            if (email.equals(myEmail, ignoreCase = true)) return@forEach

            // A failing address is logged and kept pending, without an invitation; the remaining
            // addresses are still processed.
            try {
                if (!authRepository.checkUserExists(email)) {
                    unregisteredAdded.add(email)
                    newPendingEmails.add(email) // Pending until they register
                } else {
                    // Registered user: add to pending and send an invitation
                    newPendingEmails.add(email)
                    authRepository.sendGroupInvitation(myEmail, email, newName, newMemberEmails, newPhotoUri)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (email !in newPendingEmails) newPendingEmails.add(email)
            }
        }

        // Remove only myEmail from active members
        val finalMemberEmails = newEmails.filter { !it.equals(myEmail, ignoreCase = true) }.joinToString(",")

        // Clean up pending list to only include emails that are still in newEmails
        val finalPendingEmails = newPendingEmails.filter { pending -> newEmails.any { it.equals(pending, ignoreCase = true) } }.joinToString(",")

        // Old pending addresses survive only if still listed in the new member list.
        val updatedGroup = group.copy(
            name = newName,
            profilePictureUri = newPhotoUri,
            memberEmails = finalMemberEmails,
            pendingApprovalEmails = finalPendingEmails
        )
        repository.updateGroup(updatedGroup)

        // Runs after the group is saved, only when some added address was unregistered.
        if (unregisteredAdded.isNotEmpty()) {
            onUnregisteredEmails(unregisteredAdded)
        }
    }
}
