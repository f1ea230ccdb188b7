/*
 * Stores a user's groups: a Flow of that user's groups, plus suspend insert, update and delete.
 */
package com.talnerex.today.domain.repository

import com.talnerex.today.data.local.entity.GroupEntity
import kotlinx.coroutines.flow.Flow

interface GroupRepository {
    fun getAllGroups(userEmail: String): Flow<List<GroupEntity>>
    suspend fun insertGroup(group: GroupEntity): Long
    suspend fun updateGroup(group: GroupEntity)
    suspend fun deleteGroup(group: GroupEntity)
}
