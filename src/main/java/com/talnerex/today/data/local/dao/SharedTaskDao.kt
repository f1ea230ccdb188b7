/*
 * Room queries for shared tasks kept per group: a group's rows stream newest first, and deletion
 * works either on a whole group or on one string id.
 */
package com.talnerex.today.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnerex.today.data.local.entity.SharedTaskEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SharedTaskDao {
    @Query("SELECT * FROM shared_tasks WHERE groupName = :groupName ORDER BY createdAt DESC")
    fun getSharedTasksByGroup(groupName: String): Flow<List<SharedTaskEntity>>

    /**
     * Replace keeps one row per id, so inserting a known id overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSharedTasks(tasks: List<SharedTaskEntity>)

    @Query("DELETE FROM shared_tasks WHERE groupName = :groupName")
    suspend fun clearSharedTasks(groupName: String)

    @Query("DELETE FROM shared_tasks WHERE id = :taskId")
    suspend fun deleteSharedTask(taskId: String)
}
