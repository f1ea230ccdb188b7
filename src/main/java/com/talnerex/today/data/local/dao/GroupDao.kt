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
     * Membership is a whole entry of the comma-separated email lists (spaces and ASCII case
     * ignored), so an email inside a longer one does not match. Deleted groups never appear.
     */
    @Query("SELECT * FROM groups WHERE isDeleted = 0 AND (instr(',' || lower(replace(memberEmails, ' ', '')) || ',', ',' || lower(:userEmail) || ',') > 0 OR instr(',' || lower(replace(pendingApprovalEmails, ' ', '')) || ',', ',' || lower(:userEmail) || ',') > 0) ORDER BY id ASC")
    fun getAllGroups(userEmail: String): Flow<List<GroupEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGroup(group: GroupEntity): Long

    @androidx.room.Update
    suspend fun updateGroup(group: GroupEntity)

    @androidx.room.Delete
    suspend fun deleteGroup(group: GroupEntity)
}
