/*
 * Contract for a user's tasks: Flow reads filtered by email or time range, and suspend writes.
 * insertTask returns a Long; getTaskById may return null.
 */
package com.talnerex.today.domain.repository

import com.talnerex.today.data.local.entity.TaskEntity
import kotlinx.coroutines.flow.Flow

interface TaskRepository {
    fun getAllTasks(userEmail: String): Flow<List<TaskEntity>>
    fun getUpcomingTasks(userEmail: String, startMillis: Long, endMillis: Long): Flow<List<TaskEntity>>
    suspend fun insertTask(task: TaskEntity): Long
    suspend fun getTaskById(id: Int): TaskEntity?
    suspend fun updateTask(task: TaskEntity)
    suspend fun deleteTask(task: TaskEntity)
}
