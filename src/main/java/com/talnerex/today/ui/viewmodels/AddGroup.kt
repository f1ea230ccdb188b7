/*
 * Builds a group from a comma-separated email string, leaving out the creator. It checks each
 * remaining address, sends invitations only to registered ones and stores the group with the other
 * addresses pending. Unregistered addresses are then reported through the callback.
 */
package com.talnerex.today.ui.viewmodels

import com.talnerex.today.data.local.entity.GroupEntity

internal suspend fun GroupsViewModel.addGroup(
    memberEmails: String,
    name: String,
    profilePictureUri: String?,
    onUnregisteredEmails: (List<String>) -> Unit
) {
    val emails = memberEmails
        .split(",")
        .map { it.trim() }
        .filter { it.isNotEmpty() }

    // Without a current email, the fallback text is what the loop skips and what gets stored as
    // owner.
    val currentUserEmail = authRepository.getCurrentUserEmail() ?: "A user"
    val unregisteredEmails = mutableListOf<String>()
    val pendingApprovals = mutableListOf<String>()
    
    emails.forEach { email ->
        if (email.equals(currentUserEmail, ignoreCase = true)) return@forEach
        
        try {
            val exists = authRepository.checkUserExists(email)
            if (!exists) {
                unregisteredEmails.add(email)
                pendingApprovals.add(email)
            } else {
                pendingApprovals.add(email)
                // The raw, unfiltered member string is passed on here, not the trimmed list.
                authRepository.sendGroupInvitation(currentUserEmail, email, name, memberEmails, profilePictureUri ?: "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The check stops a second entry when sendGroupInvitation throws after the add above.
            if (email !in pendingApprovals) pendingApprovals.add(email)
        }
    }

    // Members keep every non-creator email; any whose check or invitation threw stays in
    // pendingApprovals.
    val finalMemberEmails = emails.filter { !it.equals(currentUserEmail, ignoreCase = true) }.joinToString(",")
    val pendingEmailsString = pendingApprovals.joinToString(",")

    val group = GroupEntity(
        name = name,
        profilePictureUri = profilePictureUri,
        memberEmails = finalMemberEmails,
        pendingApprovalEmails = pendingEmailsString,
        ownerEmail = currentUserEmail
    )
    repository.insertGroup(group)
    
    if (unregisteredEmails.isNotEmpty()) {
        onUnregisteredEmails(unregisteredEmails)
    }
}
