/*
 * Accepts each AuthResult<UserProfile> it is given and discards it, for flows whose results need
 * no handling.
 */
package com.talnerex.today.ui.viewmodels

import com.talnerex.today.domain.repository.AuthResult
import com.talnerex.today.domain.repository.UserProfile

import kotlinx.coroutines.flow.FlowCollector

object BlockUserCollector : FlowCollector<AuthResult<UserProfile>> {
    override suspend fun emit(value: AuthResult<UserProfile>) { 
        // The result is ignored
    }
}
