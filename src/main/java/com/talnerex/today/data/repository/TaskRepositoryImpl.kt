/*
 * Implements the task repository by passing every call straight to the injected TaskDao, adding no
 * caching, mapping or error handling of its own. Reads come back as Flows keyed by the user's
 * email, while writes are suspend functions that must run inside a coroutine.
 */
package com.talnerex.today.data.repository

import com.talnerex.today.data.local.dao.TaskDao
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.domain.repository.TaskRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class TaskRepositoryImpl @Inject constructor(
    private val dao: TaskDao
) : TaskRepository {

    override fun getAllTasks(userEmail: String): Flow<List<TaskEntity>> =
        dao.getAllTasks(userEmail)

    /** Tasks of the user between [startMillis] and [endMillis]. */
    override fun getUpcomingTasks(userEmail: String, startMillis: Long, endMillis: Long): Flow<List<TaskEntity>> =
        dao.getUpcomingTasks(userEmail, startMillis, endMillis)

    override suspend fun insertTask(task: TaskEntity): Long = dao.insertTask(task)

    /**
     * The result is nullable, so callers must handle a task id the DAO does not find.
     */
    override suspend fun getTaskById(id: Int): TaskEntity? = dao.getTaskById(id)

    override suspend fun updateTask(task: TaskEntity) { dao.updateTask(task) }

    override suspend fun deleteTask(task: TaskEntity) { dao.deleteTask(task) }
}
