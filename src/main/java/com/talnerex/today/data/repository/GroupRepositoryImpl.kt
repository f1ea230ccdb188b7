/*
 * Implements the group repository by handing every call straight to the injected GroupDao. Reads
 * come back as the DAO's Flow for the given email, and inserts, updates and deletes run as suspend
 * calls with no extra logic.
 */
package com.talnerex.today.data.repository

import com.talnerex.today.data.local.dao.GroupDao
import com.talnerex.today.data.local.entity.GroupEntity
import com.talnerex.today.domain.repository.GroupRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GroupRepositoryImpl @Inject constructor(
    private val dao: GroupDao
) : GroupRepository {

    override fun getAllGroups(userEmail: String): Flow<List<GroupEntity>> = dao.getAllGroups(userEmail)

    /**
     * Returns whatever Long the DAO's insert yields.
     */
    override suspend fun insertGroup(group: GroupEntity): Long = dao.insertGroup(group)

    override suspend fun updateGroup(group: GroupEntity) {
        dao.updateGroup(group)
    }

    override suspend fun deleteGroup(group: GroupEntity) {
        dao.deleteGroup(group)
    }
}
