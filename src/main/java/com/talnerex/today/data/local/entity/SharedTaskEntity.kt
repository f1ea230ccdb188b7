/*
 * Room row for a group's shared task, keyed by string id, with likes and comments held as JSON
 * text; createdAt defaults to the current time in milliseconds.
 */
package com.talnerex.today.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "shared_tasks")
data class SharedTaskEntity(
    @PrimaryKey val id: String,
    val groupName: String,
    val ownerEmail: String,
    val title: String,
    val description: String,
    val category: String,
    val likesJson: String,
    val commentsJson: String,
    val createdAt: Long = System.currentTimeMillis()
)
