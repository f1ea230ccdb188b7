/*
 * Immutable snapshot of an auth screen's state: loading, success and email-sent flags, an error
 * message, the profile and the latest invite.
 */
package com.talnerex.today.ui.viewmodels

import com.talnerex.today.domain.repository.UserProfile

data class AuthState(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val errorMessage: String? = null,
    val isEmailSent: Boolean = false,
    val userProfile: UserProfile? = null,
    val latestInvite: Map<String, Any>? = null
)
