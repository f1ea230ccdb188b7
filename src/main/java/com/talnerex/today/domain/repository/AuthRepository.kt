/*
 * Declares account and shared-group operations: registration, login, verification, profile edits
 * and deletion, plus group invitations, shared tasks, comments, likes, reports and blocking.
 * Account calls return Flows of AuthResult, so callers can observe loading, success and error
 * states in turn. Group calls return plain Booleans, lists of maps or nullable strings instead.
 */
package com.talnerex.today.domain.repository

import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    /**
     * imageBytes defaults to null, so registration can run without a profile picture. On success
     * the result carries the new UserProfile.
     */
    suspend fun registerUser(email: String, password: String, fullName: String, contactNumber: String, imageBytes: ByteArray? = null): Flow<AuthResult<UserProfile>>
    suspend fun loginUser(email: String, password: String): Flow<AuthResult<Unit>>
    suspend fun sendEmailVerification(): Flow<AuthResult<Unit>>
    suspend fun sendPasswordResetEmail(email: String): Flow<AuthResult<Unit>>
    suspend fun updateProfile(fullName: String, contactNumber: String, imageBytes: ByteArray?): Flow<AuthResult<UserProfile>>
    suspend fun getUserProfile(): Flow<AuthResult<UserProfile>>
    suspend fun deleteAccount(password: String): Flow<AuthResult<Unit>>
    /**
     * Unlike the other members, these two do not suspend, so they can be called without a
     * coroutine. The email is nullable, so callers must handle its absence.
     */
    fun isUserLoggedIn(): Boolean
    fun getCurrentUserEmail(): String?
    suspend fun isEmailVerified(): Boolean
    suspend fun checkUserExists(email: String): Boolean
    suspend fun logout()
    /**
     * memberEmails is a single String here, while saveGroupOnServer takes lists, so callers must
     * join member emails into one value themselves.
     */
    suspend fun sendGroupInvitation(inviterEmail: String, targetEmail: String, groupName: String, memberEmails: String, profilePictureUri: String): Boolean
    /**
     * Invitations come back as untyped maps, so callers read fields by key and cast the values
     * themselves.
     */
    suspend fun getGroupInvitations(email: String): List<Map<String, Any>>
    suspend fun checkSentInvitationStatus(inviterEmail: String): List<Map<String, Any>>
    suspend fun respondToGroupInvitation(inviteId: String, status: String): Boolean
    suspend fun shareTaskToGroup(groupName: String, ownerEmail: String, title: String, description: String, category: String): Boolean
    suspend fun getGroupTasks(groupName: String): List<Map<String, Any>>
    suspend fun getGroupExits(groupName: String): List<String>
    suspend fun exitGroup(groupName: String, userEmail: String): Boolean
    suspend fun getGroupStatus(groupName: String): String?
    suspend fun addCommentToTask(groupName: String, taskId: String, userEmail: String, text: String): Boolean
    suspend fun toggleLikeTask(groupName: String, taskId: String, userEmail: String): Boolean
    suspend fun reportGroupTask(taskId: String, reporterEmail: String, reason: String): Boolean
    suspend fun blockUser(uid: String, targetEmail: String): Boolean
    suspend fun deleteGroupTask(groupName: String, taskId: String): Boolean
    suspend fun deleteGroupOnServer(groupName: String, ownerEmail: String): Boolean
    suspend fun saveGroupOnServer(groupName: String, ownerEmail: String, approvedEmails: List<String>, memberEmails: List<String>): Boolean
    suspend fun updateGroupOnServer(groupName: String, newGroupName: String, memberEmails: String): Boolean
    suspend fun removeGroupMemberOnServer(groupName: String, userEmail: String): Boolean
    suspend fun updateGroupTask(taskId: String, title: String, description: String, category: String): Boolean
}
