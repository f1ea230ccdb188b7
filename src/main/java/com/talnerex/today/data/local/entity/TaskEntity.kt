/*
 * Defines the Room row for one task: text, an optional reminder, photo details, flags, a group
 * link, an alarm sound and a recurrence.
 */
package com.talnerex.today.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id left at 0 makes Room generate a new key on insert.
 */
@Entity(tableName = "tasks")
data class TaskEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val title: String,
    val description: String,
    val category: String,
    val reminderMillis: Long?,
    val photoUri: String?,
    val captureDate: Long?,
    val captureLocation: String?,
    val isShared: Boolean = false,
    val isCompleted: Boolean = false,
    val groupId: Int? = null,
    val photoLatitude: Double? = null,
    val photoLongitude: Double? = null,
    val customAlarmUri: String? = null,
    val recurrence: String = "NONE",
    val ownerEmail: String = ""
)
