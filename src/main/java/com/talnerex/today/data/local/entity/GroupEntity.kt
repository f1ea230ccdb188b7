package com.talnerex.today.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Email fields are plain text, comma-separated, matched by whole entry in GroupDao.
 */
@Entity(tableName = "groups")
data class GroupEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val profilePictureUri: String?,
    val memberEmails: String,
    val pendingApprovalEmails: String = "",
    val ownerEmail: String = "",
    val isDeleted: Boolean = false
)
