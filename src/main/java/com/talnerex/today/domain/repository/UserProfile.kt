/*
 * Holds a user's account details. The image, timestamp and blocked list default to null or empty.
 */
package com.talnerex.today.domain.repository

data class UserProfile(
    val uid: String,
    val email: String,
    val fullName: String,
    val contactNumber: String,
    val profileImageUrl: String? = null,
    val blockedEmails: List<String> = emptyList(),
    val updatedAt: String? = null
)
