/*
 * Connects the task screens to the repository and the reminder scheduler. Each write goes to the
 * repository first, then the reminder is scheduled or cancelled to match the saved state. Shared
 * tasks that belong to a group are also pushed through the sync manager. The task list is a hot
 * StateFlow started eagerly in viewModelScope; it begins as an empty list. Add and update both go
 * through afterSave, while toggle and delete only touch the reminder, so only add and update reach
 * group sync. Each write launches in viewModelScope and returns its Job, so callers can join it.
 */
package com.talnerex.today.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talnerex.today.data.CategoryManager
import com.talnerex.today.data.SettingsManager
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.domain.repository.AuthRepository
import com.talnerex.today.domain.repository.TaskRepository
import com.talnerex.today.services.ReminderScheduler
import com.talnerex.today.services.cloud.FirestoreSyncManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The signed-in user's tasks. Saving a task with a reminder schedules it; deleting or completing
 * one cancels it.
 */
@HiltViewModel
class TasksViewModel @Inject constructor(
    private val repository: TaskRepository,
    private val authRepository: AuthRepository,
    private val firestoreSyncManager: FirestoreSyncManager,
    private val reminderScheduler: ReminderScheduler,
    val categoryManager: CategoryManager,
    private val settingsManager: SettingsManager
) : ViewModel() {

    /**
     * A getter, so each call reads whichever account is signed in at that moment; tasks, though,
     * reads it only once, while the view model is being built.
     */
    private val currentUserEmail: String get() = authRepository.getCurrentUserEmail() ?: ""

    /** Open tasks first, newest first within each state. */
    val tasks: StateFlow<List<TaskEntity>> = repository.getAllTasks(currentUserEmail)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Tasks whose reminder falls between the two bounds, both included. */
    fun getUpcomingTasks(startMillis: Long, endMillis: Long): Flow<List<TaskEntity>> =
        repository.getUpcomingTasks(currentUserEmail, startMillis, endMillis)

    /**
     * Looks the task up by id alone, without the owner filter that the list queries use.
     */
    suspend fun getTaskById(id: Int): TaskEntity? = repository.getTaskById(id)

    fun addTask(task: TaskEntity): Job = viewModelScope.launch {
        // The owner is always overwritten with the current account, whatever the caller set.
        val owned = task.copy(ownerEmail = currentUserEmail)
        val id = repository.insertTask(owned)
        // Reminders are keyed by task id, so the row id returned by the insert replaces the one
        // passed in before scheduling; it is narrowed from Long with toInt().
        afterSave(owned.copy(id = id.toInt()))
    }

    fun updateTask(task: TaskEntity): Job = viewModelScope.launch {
        repository.updateTask(task)
        afterSave(task)
    }

    fun deleteTask(task: TaskEntity): Job = viewModelScope.launch {
        // The reminder is cancelled by id after the row is gone, whether or not the task had one.
        repository.deleteTask(task)
        reminderScheduler.cancelTaskReminder(task.id.toLong())
    }

    fun toggleTaskCompletion(task: TaskEntity): Job = viewModelScope.launch {
        // Completing a task cancels its reminder, and reopening a task that has reminderMillis
        // schedules it again; group sync is not called on this path.
        val toggled = task.copy(isCompleted = !task.isCompleted)
        repository.updateTask(toggled)
        scheduleOrCancel(toggled)
    }

    private suspend fun afterSave(task: TaskEntity) {
        scheduleOrCancel(task)
        // Copied to a local so that the null check below smart-casts it to non-null.
        val groupId = task.groupId
        // Only shared tasks that have a group are pushed, with the group id passed as a string.
        if (task.isShared && groupId != null) {
            firestoreSyncManager.syncTaskToGroup(groupId.toString(), task)
        }
    }

    private fun scheduleOrCancel(task: TaskEntity) {
        val reminder = task.reminderMillis
        // Schedules only open tasks that have a reminder time; a null reminder and a completed
        // task both fall through to cancel, so completing a task due at 9:00 removes its alarm.
        if (reminder != null && !task.isCompleted) {
            // The task's own alarm sound wins; the global tone from settings is used only when the
            // task has none.
            reminderScheduler.scheduleTaskReminder(
                task.id.toLong(),
                task.title,
                task.description,
                task.category,
                reminder,
                task.customAlarmUri ?: settingsManager.getGlobalReminderTone()
            )
        } else {
            reminderScheduler.cancelTaskReminder(task.id.toLong())
        }
    }
}
