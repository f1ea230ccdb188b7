package com.talnerex.today.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnerex.today.data.local.entity.GroupEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface GroupDao {
    /**
     * Membership is a substring match on the stored email text, so an email inside a longer one
     * also matches. Deleted groups never appear.
     */
    @Query("SELECT * FROM groups WHERE isDeleted = 0 AND (memberEmails LIKE '%' || :userEmail || '%' OR pendingApprovalEmails LIKE '%' || :userEmail || '%') ORDER BY id ASC")
    fun getAllGroups(userEmail: String): Flow<List<GroupEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGroup(group: GroupEntity): Long

    @androidx.room.Update
    suspend fun updateGroup(group: GroupEntity)

    @androidx.room.Delete
    suspend fun deleteGroup(group: GroupEntity)
}
