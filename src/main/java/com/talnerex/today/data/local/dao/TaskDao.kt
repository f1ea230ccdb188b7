/*
 * Room queries for a user's own tasks, filtered by ownerEmail: the full list streams open tasks
 * before completed ones, newest id first, and the upcoming list streams tasks whose reminder falls
 * in a time window.
 */
package com.talnerex.today.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.talnerex.today.data.local.entity.TaskEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {
    @Query("SELECT * FROM tasks WHERE ownerEmail = :userEmail ORDER BY isCompleted ASC, id DESC")
    fun getAllTasks(userEmail: String): Flow<List<TaskEntity>>

    /**
     * Both window bounds are inclusive; a null reminder never matches.
     */
    @Query("SELECT * FROM tasks WHERE reminderMillis IS NOT NULL AND ownerEmail = :userEmail AND (reminderMillis >= :startMillis AND reminderMillis <= :endMillis) ORDER BY reminderMillis ASC")
    fun getUpcomingTasks(userEmail: String, startMillis: Long, endMillis: Long): Flow<List<TaskEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: TaskEntity): Long

    @Update
    suspend fun updateTask(task: TaskEntity)

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM tasks WHERE id = :id")
    suspend fun getTaskById(id: Int): TaskEntity?

    @Delete
    suspend fun deleteTask(task: TaskEntity)
}
