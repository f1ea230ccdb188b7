/*
 * Keeps the signed-in user's groups and shared group tasks in sync between the local database and
 * the server. A polling loop starts in the constructor and runs every 15 seconds. Each cycle it
 * applies answered invitations, marks groups the server reports deleted, and lets owners drop
 * members who have exited. Create, edit, delete and exit write the local repository first and then
 * call AuthRepository on the server. Member and pending lists are stored as comma-joined strings
 * and are split, trimmed and emptied of blanks each time they are read. The shared-task actions
 * for share, like, comment and delete refetch the feed after each successful server call.
 */
package com.talnerex.today.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talnerex.today.data.local.dao.SharedTaskDao
import com.talnerex.today.data.local.entity.GroupEntity
import com.talnerex.today.data.local.entity.SharedTaskEntity
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.domain.repository.AuthRepository
import com.talnerex.today.domain.repository.AuthResult
import com.talnerex.today.domain.repository.GroupRepository
import com.talnerex.today.domain.repository.TaskRepository
import com.talnerex.today.utils.ImageStorageHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * Built by Hilt. Every coroutine here is launched in viewModelScope, so the polling loop and any
 * pending jobs are cancelled when the ViewModel is cleared.
 */
@HiltViewModel
class GroupsViewModel @Inject constructor(
    internal val repository: GroupRepository,
    internal val authRepository: AuthRepository,
    private val taskRepository: TaskRepository,
    private val sharedTaskDao: SharedTaskDao
) : ViewModel() {

    /**
     * Recomputed on every read and falls back to an empty string when no user is signed in. The
     * flows below read it only once, while the ViewModel is being built.
     */
    val currentUserEmail: String get() = authRepository.getCurrentUserEmail() ?: ""

    /**
     * Eager sharing keeps groups.value filled even when no screen is collecting it, and the
     * polling loop reads that value as its snapshot.
     */
    val groups: StateFlow<List<GroupEntity>> = repository.getAllGroups(currentUserEmail)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * The upstream stays active for 5 seconds after the last collector leaves and starts out as an
     * empty list.
     */
    val userTasks: StateFlow<List<TaskEntity>> = taskRepository.getAllTasks(currentUserEmail)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Holds the filtered feed of whichever group was fetched last, as raw server maps.
     */
    private val _sharedTasks = kotlinx.coroutines.flow.MutableStateFlow<List<Map<String, Any>>>(emptyList())
    val sharedTasks: StateFlow<List<Map<String, Any>>> = _sharedTasks.asStateFlow()

    init {
        // Polling begins as soon as the ViewModel is constructed.
        startInvitationResponsePolling()
    }

    /**
     * Each cycle is wrapped in try/catch, so one failing server call skips the rest of that cycle
     * but not the loop. The delay runs after every cycle, including failed ones.
     */
    private fun startInvitationResponsePolling(): Job = viewModelScope.launch {
        while (true) {
            try {
                // Break ends the whole loop, not just this cycle. After a sign-out it never
                // restarts within this ViewModel.
                val ownerEmail = authRepository.getCurrentUserEmail() ?: break
                
                // 1. Check if any of my INVITATIONS to others have been accepted/declined
                val updates = authRepository.checkSentInvitationStatus(ownerEmail)
                // Each write below also goes into this working copy, so a later write in the same
                // cycle builds on it instead of on the stale snapshot.
                val mappedGroups = groups.value.toMutableList()
                if (updates.isNotEmpty()) {
                    for (update in updates) {
                        // An update without a group name or status is skipped. A missing target
                        // email becomes "", which matches no entry.
                        val grpName = update["groupName"] as? String ?: continue
                        val targetEmail = (update["targetEmail"] as? String)?.trim() ?: ""
                        val status = update["status"] as? String ?: continue

                        // Matching is by name, ignoring case, and uses the first group found.
                        val group = mappedGroups.find { it.name.equals(grpName, ignoreCase = true) } ?: continue

                        val pendingList = group.pendingApprovalEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
                        val memberList = group.memberEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()

                        var updated = false
                        // An acceptance moves the email from pending to the members. A decline
                        // removes the email from both lists.
                        if (status == "accepted") {
                            // An acceptance counts only if the email was still pending. With
                            // pending "a,b", members "o" and b accepted, the result is pending "a"
                            // and members "o,b". An email already in the members is not added
                            // twice.
                            if (pendingList.removeIf { it.equals(targetEmail, ignoreCase = true) }) {
                                if (memberList.none { it.equals(targetEmail, ignoreCase = true) }) memberList.add(targetEmail)
                                updated = true
                            }
                        } else if (status == "declined") {
                            val removedPending = pendingList.removeIf { it.equals(targetEmail, ignoreCase = true) }
                            val removedMember = memberList.removeIf { it.equals(targetEmail, ignoreCase = true) }
                            if (removedPending || removedMember) {
                                updated = true
                            }
                        }

                        // The group is written only when a list actually changed, so repeated
                        // server replies cause no extra writes.
                        if (updated) {
                            val updatedGroup = group.copy(
                                memberEmails = memberList.joinToString(","),
                                pendingApprovalEmails = pendingList.joinToString(",")
                            )
                            repository.updateGroup(updatedGroup)
                            // indexOf relies on data-class equality with the entry taken from this
                            // same list. The replacement lets a later update for the same group in
                            // this cycle see the change.
                            mappedGroups[mappedGroups.indexOf(group)] = updatedGroup
                        }
                    }
                }
                
                // 2. Check if any group I belong to or own has been deleted or if anyone has exited
                val currentOwnerEmail = ownerEmail.trim()
                
                // Walks the working copy, so this phase already sees the invitation changes from
                // phase one.
                for (snapshotGroup in mappedGroups) {
                    var group = snapshotGroup
                    val isOwner = group.ownerEmail.trim().equals(currentOwnerEmail, ignoreCase = true)
                    
                    // Check for deleted status
                    if (!group.isDeleted) {
                        // One server call per group that is not yet deleted, every cycle.
                        val status = authRepository.getGroupStatus(group.name)
                        if (status == "deleted") {
                            // Reassigning group means a later exit-pruning write keeps isDeleted
                            // set instead of overwriting it.
                            group = group.copy(isDeleted = true)
                            repository.updateGroup(group)
                        }
                    }
                    
                    // Owners drop members and pending invitees who have exited
                    if (isOwner) {
                        // Only the owner prunes exits. Other members leave these lists alone.
                        val exitedEmails = authRepository.getGroupExits(group.name)
                        if (exitedEmails.isNotEmpty()) {
                            val currentMemberList = group.memberEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                            val newMemberList = currentMemberList.filter { member ->
                                !exitedEmails.any { it.equals(member, ignoreCase = true) }
                            }
                            
                            val currentPendingList = group.pendingApprovalEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                            val newPendingList = currentPendingList.filter { pending ->
                                !exitedEmails.any { it.equals(pending, ignoreCase = true) }
                            }
                            
                            // For example, members "o,a,b" with exits [b] are saved as "o,a".
                            // Nothing is written when neither list shrank.
                            if (newMemberList.size != currentMemberList.size || newPendingList.size != currentPendingList.size) {
                                repository.updateGroup(group.copy(
                                    memberEmails = newMemberList.joinToString(","),
                                    pendingApprovalEmails = newPendingList.joinToString(",")
                                ))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            
            kotlinx.coroutines.delay(15000) // Check every 15 seconds
        }
    }

    /**
     * Stores the group locally only, with the member string as given and no pending invitees. No
     * server call is made, and the owner defaults to "".
     */
    fun joinGroup(name: String, members: String, photoUri: String?, ownerEmail: String = ""): Job = viewModelScope.launch {
        repository.insertGroup(
            GroupEntity(
                name = name, 
                profilePictureUri = photoUri,
                memberEmails = members,
                pendingApprovalEmails = "",
                ownerEmail = ownerEmail
            )
        )
    }

    fun addGroup(name: String, profilePictureUri: String?, memberEmails: String, onUnregisteredEmails: (List<String>) -> Unit): Job = viewModelScope.launch {
        val creator = currentUserEmail
        val memberList = memberEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        // The creator is dropped from the invitees, ignoring case, but memberList still holds
        // every entered email for the server call.
        val newMembers = memberList.filter { it.lowercase() != creator.lowercase() }
        
        // 1. Check who is registered right now
        val approvedList = mutableListOf<String>()
        val pendingList = mutableListOf<String>()
        
        // Registration is checked one email at a time, one server call each.
        for (email in newMembers) {
            if (authRepository.checkUserExists(email)) {
                approvedList.add(email)
            } else {
                pendingList.add(email)
            }
        }

        // The creator always comes first in the members. With creator o, input "o, a, b" and only
        // a registered, memberEmails is "o,a" and pending is "b".
        val group = GroupEntity(
            name = name,
            ownerEmail = creator,
            memberEmails = (listOf(creator) + approvedList).joinToString(","),
            pendingApprovalEmails = pendingList.joinToString(","),
            profilePictureUri = profilePictureUri
        )

        // 2. Save group locally
        repository.insertGroup(group)
        
        // 3. Save group on server with the approval list
        try {
            // A server failure is only printed. The local group stays, and invitations are still
            // attempted.
            authRepository.saveGroupOnServer(name, creator, approvedList, memberList)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 3b. Send invites
        val cleanOwner = creator.trim()
        // Every non-creator member gets an invitation, registered or not. Each send fails on its
        // own without stopping the others.
        for (target in newMembers) {
            try {
                authRepository.sendGroupInvitation(cleanOwner, target, name, memberList.joinToString(","), profilePictureUri ?: "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        // 4. Notify UI about unregistered members
        if (pendingList.isNotEmpty()) {
            // Called only when at least one entered email was unregistered.
            onUnregisteredEmails(pendingList)
        }
    }

    /**
     * Writes only locally. The server is not told.
     */
    fun updateGroup(group: GroupEntity): Job = viewModelScope.launch {
        repository.updateGroup(group)
    }

    fun updateGroupDetailed(
        group: GroupEntity, 
        newName: String,
        newPhotoUri: String?, 
        newMemberEmails: String, 
        onUnregisteredEmails: (List<String>) -> Unit
    ): Job = viewModelScope.launch {
        val currentMembers = group.memberEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val updatedMembers = newMemberEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        // The test against current members is an exact, case-sensitive string comparison. The
        // current user is excluded ignoring case.
        val addedMembers = updatedMembers.filter { it !in currentMembers && it.lowercase() != currentUserEmail.lowercase() }
        
        // Check who needs an invite among newly added members
        val pendingList = mutableListOf<String>()
        for (email in addedMembers) {
            // Only unregistered new members become pending. Registered ones appear just through
            // the raw member string.
            if (!authRepository.checkUserExists(email)) {
                pendingList.add(email)
            }
        }

        // `memberEmails` stores the raw input string, not the trimmed list. Unregistered added
        // members join the earlier pending list.
        val updatedGroup = group.copy(
            name = newName,
            profilePictureUri = newPhotoUri,
            memberEmails = newMemberEmails,
            pendingApprovalEmails = if (pendingList.isEmpty()) group.pendingApprovalEmails else {
                (group.pendingApprovalEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() } + pendingList).joinToString(",")
            }
        )
        // The local write comes first. The server calls below are not wrapped in try/catch, so a
        // thrown exception ends this job after the local change.
        repository.updateGroup(updatedGroup)

        // Sync to server
        authRepository.updateGroupOnServer(group.name, updatedGroup.name, updatedGroup.memberEmails)

        // Send invites for newly added members
        val cleanOwner = (updatedGroup.ownerEmail.ifBlank { currentUserEmail }).trim()
        // Invitations go only to the new members who are unregistered, and they carry the raw
        // member string.
        for (target in pendingList) {
            authRepository.sendGroupInvitation(cleanOwner, target, updatedGroup.name, updatedGroup.memberEmails, updatedGroup.profilePictureUri ?: "")
        }
        
        if (pendingList.isNotEmpty()) {
            onUnregisteredEmails(pendingList)
        }
    }

    /**
     * The local row and the stored picture are removed for anyone. The server delete runs only
     * when the stored owner equals the current email exactly, case included.
     */
    fun deleteGroup(group: GroupEntity): Job = viewModelScope.launch {
        repository.deleteGroup(group)
        ImageStorageHelper.deleteImageFromInternalStorage(group.profilePictureUri)
        // If owner deletes group, we must delete it on server too
        if (group.ownerEmail == currentUserEmail) {
            authRepository.deleteGroupOnServer(group.name, currentUserEmail)
        }
    }

    /**
     * Removes the group and its picture locally, then asks the server to drop the current user
     * from the members.
     */
    fun exitGroup(group: GroupEntity): Job = viewModelScope.launch {
        repository.deleteGroup(group)
        ImageStorageHelper.deleteImageFromInternalStorage(group.profilePictureUri)
        // Remove self from server members
        authRepository.exitGroup(group.name, currentUserEmail)
    }

    // --- Shared task feed ---
    
    fun fetchSharedTasks(groupName: String): Job = viewModelScope.launch {
        // Fetch from server
        val list = authRepository.getGroupTasks(groupName)
        
        // Getting current user profile to filter blocked emails
        val profileResult = authRepository.getUserProfile().first { it !is AuthResult.Loading }.data
        // Without a profile, the list is empty and nothing is filtered out.
        val blockedEmails = profileResult?.blockedEmails ?: emptyList()

        // Filter out blocked users
        val filteredTasks = list.filter { task ->
            val owner = task["ownerEmail"] as? String ?: ""
            // Both the owner check and the comment check below compare emails exactly, case
            // included.
            !blockedEmails.contains(owner)
        }.map { task ->
            // Also filter comments
            val comments = (task["comments"] as? List<*>) ?: emptyList<Any>()
            val filteredComments = comments.filter { c ->
                val cMap = c as Map<*, *>
                val userEmail = cMap["userEmail"] as? String ?: ""
                !blockedEmails.contains(userEmail)
            }
            // Copies each task map so the comments can be replaced without changing the server
            // map.
            task.toMutableMap().apply { this["comments"] = filteredComments }
        }

        // The UI sees the filtered list, but the cache below is built from the unfiltered server
        // list.
        _sharedTasks.value = filteredTasks
        
        // Also cache locally
        val entities = list.map { t: Map<String, Any?> ->
            SharedTaskEntity(
                id = t["id"]?.toString() ?: "",
                groupName = groupName,
                ownerEmail = t["ownerEmail"]?.toString() ?: "",
                title = t["title"]?.toString() ?: "",
                description = t["description"]?.toString() ?: "",
                category = t["category"]?.toString() ?: "General",
                likesJson = (t["likes"] as? List<*>)?.joinToString(",") ?: "",
                commentsJson = JSONArray(t["comments"] as? List<*> ?: emptyList<Any>()).toString()
            )
        }
        // Clearing and then inserting replaces this group's cached tasks with the latest fetch.
        sharedTaskDao.clearSharedTasks(groupName)
        sharedTaskDao.insertSharedTasks(entities)
    }

    /**
     * Does nothing when no profile is available or when the server block fails.
     */
    fun blockUser(targetEmail: String): Job = viewModelScope.launch {
        val profile = authRepository.getUserProfile().first { it !is AuthResult.Loading }.data
        if (profile != null) {
            val success = authRepository.blockUser(profile.uid, targetEmail)
            if (success) {
                // Re-collect the user profile after blocking
                authRepository.getUserProfile().collect { }
                // Local update block filtering in UI
                _sharedTasks.value = _sharedTasks.value.filter { 
                    // Only tasks owned by the blocked user are removed. Their comments on other
                    // tasks stay until the next fetch.
                    it["ownerEmail"] != targetEmail
                }
            }
        }
    }

    fun reportTask(taskId: String, reason: String): Job = viewModelScope.launch {
        // Does nothing when no user is signed in.
        val me = authRepository.getCurrentUserEmail() ?: return@launch
        authRepository.reportGroupTask(taskId, me, reason)
    }

    fun shareTask(groupName: String, title: String, description: String, category: String): Job = viewModelScope.launch {
        val email = authRepository.getCurrentUserEmail() ?: return@launch
        val success = authRepository.shareTaskToGroup(groupName, email, title, description, category)
        // The refetch runs as its own launched job, so this job finishes before the feed updates.
        if (success) fetchSharedTasks(groupName)
    }

    fun likeTask(groupName: String, taskId: String): Job = viewModelScope.launch {
        // Does nothing when no user is signed in. The server decides whether the call adds or
        // removes this user's like.
        val email = authRepository.getCurrentUserEmail() ?: return@launch
        val success = authRepository.toggleLikeTask(groupName, taskId, email)
        if (success) fetchSharedTasks(groupName)
    }

    fun addComment(groupName: String, taskId: String, text: String): Job = viewModelScope.launch {
        // Does nothing when no user is signed in. A failed server call leaves the feed as it was.
        val email = authRepository.getCurrentUserEmail() ?: return@launch
        val success = authRepository.addCommentToTask(groupName, taskId, email, text)
        if (success) fetchSharedTasks(groupName)
    }

    fun deleteSharedTask(groupName: String, taskId: String): Job = viewModelScope.launch {
        // Unlike the other feed actions, this one needs no signed-in email.
        val success = authRepository.deleteGroupTask(groupName, taskId)
        if (success) fetchSharedTasks(groupName)
    }

    fun removeMember(group: GroupEntity, emailToRemove: String): Job = viewModelScope.launch {
        val currentMembers = group.memberEmails.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        // Removal ignores case. The pending list is left as it is.
        val updatedMembers = currentMembers.filter { it.lowercase() != emailToRemove.lowercase() }
        
        val updatedGroup = group.copy(memberEmails = updatedMembers.joinToString(","))
        // The local write happens before both server calls. The group name stays the same, so the
        // member sync passes it as both the old and the new name.
        repository.updateGroup(updatedGroup)
        
        // Notify server that this user no longer has group access
        authRepository.removeGroupMemberOnServer(group.name, emailToRemove)
        
        // Sync the rest of the members on server
        authRepository.updateGroupOnServer(group.name, group.name, updatedGroup.memberEmails)
    }
}
