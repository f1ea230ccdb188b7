/*
 * A Hilt-injected view model that turns the authentication repository's flows into one Compose
 * state object, AuthState, which the UI reads through authState. Each action launches a coroutine
 * in viewModelScope, first raises isLoading and clears errorMessage, then maps every Success,
 * Error and Loading result into a copy of the current state. Most actions also catch thrown
 * exceptions and store their message as errorMessage. A separate polling job checks group
 * invitations every ten seconds and keeps the newest one in latestInvite. Logout, a successful
 * account deletion and onCleared cancel that job.
 */
package com.talnerex.today.ui.viewmodels

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talnerex.today.domain.repository.AuthRepository
import com.talnerex.today.domain.repository.AuthResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The repository is the only collaborator. AuthState changes only by assignment to _authState, and
 * almost always through copy, so fields an update does not name keep their values.
 */
@HiltViewModel
class AuthViewModel @Inject constructor(
    private val repository: AuthRepository
) : ViewModel() {

    /**
     * Compose readers of authState recompose whenever a new AuthState is assigned here. It is
     * exposed as read-only State, so only this class writes it.
     */
    private val _authState = mutableStateOf(AuthState())
    val authState: State<AuthState> = _authState

    /**
     * A synchronous pass-through that leaves authState untouched.
     */
    fun isUserLoggedIn(): Boolean {
        return repository.isUserLoggedIn()
    }

    /**
     * The answer goes to the callback rather than into authState, so a verification check does not
     * disturb isLoading or errorMessage set by another action.
     */
    fun checkEmailVerified(onResult: (Boolean) -> Unit): Job = viewModelScope.launch {
        val isVerified = repository.isEmailVerified()
        onResult(isVerified)
    }

    fun loginUser(email: String, pass: String): Job = viewModelScope.launch {
        // isSuccess and errorMessage are reset before collecting, so an outcome left over from an
        // earlier action is not mistaken for this login's result.
        _authState.value = _authState.value.copy(isLoading = true, isSuccess = false, errorMessage = null)
        try {
            repository.loginUser(email, pass).collect { result ->
                when (result) {
                    is AuthResult.Success -> {
                        _authState.value = _authState.value.copy(isLoading = false, isSuccess = true)
                    }
                    is AuthResult.Error -> {
                        _authState.value = _authState.value.copy(isLoading = false, errorMessage = result.message)
                    }
                    is AuthResult.Loading -> {
                        // Loading results only toggle isLoading. For example, Loading(true)
                        // followed by Error ends with isLoading false and errorMessage set.
                        _authState.value = _authState.value.copy(isLoading = result.isLoading)
                    }
                }
            }
        } catch (e: Exception) {
            // An exception from the flow still ends loading. When the exception has no message, a
            // fixed fallback text is used instead.
            _authState.value = _authState.value.copy(isLoading = false, errorMessage = e.message ?: "Login crashed")
        }
    }

    /**
     * imageBytes defaults to null, so callers can register without a picture; the bytes are passed
     * straight to the repository.
     */
    fun registerUser(email: String, pass: String, fullName: String, phone: String, imageBytes: ByteArray? = null): Job = viewModelScope.launch {
        _authState.value = _authState.value.copy(isLoading = true, isSuccess = false, errorMessage = null)
        try {
            repository.registerUser(email, pass, fullName, phone, imageBytes).collect { result ->
                when (result) {
                    is AuthResult.Success -> {
                        // Unlike login, a successful registration also stores the returned data as
                        // userProfile.
                        _authState.value = _authState.value.copy(isLoading = false, isSuccess = true, userProfile = result.data)
                    }
                    is AuthResult.Error -> {
                        _authState.value = _authState.value.copy(isLoading = false, errorMessage = result.message)
                    }
                    is AuthResult.Loading -> {
                        _authState.value = _authState.value.copy(isLoading = result.isLoading)
                    }
                }
            }
        } catch (e: Exception) {
            _authState.value = _authState.value.copy(isLoading = false, errorMessage = e.message ?: "Registration crashed")
        }
    }

    fun sendEmailVerification(): Job = viewModelScope.launch {
        // isSuccess is left alone here. Completion is reported through isEmailSent, which this
        // class clears only by replacing the whole state in resetState, logout or deletion.
        _authState.value = _authState.value.copy(isLoading = true, errorMessage = null)
        try {
            repository.sendEmailVerification().collect { result ->
                when (result) {
                    is AuthResult.Success -> {
                        _authState.value = _authState.value.copy(isLoading = false, isEmailSent = true)
                    }
                    is AuthResult.Error -> {
                        _authState.value = _authState.value.copy(isLoading = false, errorMessage = result.message)
                    }
                    is AuthResult.Loading -> {
                        _authState.value = _authState.value.copy(isLoading = result.isLoading)
                    }
                }
            }
        } catch (e: Exception) {
            _authState.value = _authState.value.copy(isLoading = false, errorMessage = e.message ?: "Verification email crashed")
        }
    }

    fun sendPasswordReset(email: String): Job = viewModelScope.launch {
        _authState.value = _authState.value.copy(isLoading = true, isSuccess = false, errorMessage = null)
        // The same reset and the same mapping as loginUser, with success shown through isSuccess.
        repository.sendPasswordResetEmail(email).collect { result ->
            when (result) {
                is AuthResult.Loading -> {
                    _authState.value = _authState.value.copy(isLoading = result.isLoading)
                }
                is AuthResult.Success -> {
                    _authState.value = _authState.value.copy(isLoading = false, isSuccess = true)
                }
                is AuthResult.Error -> {
                    _authState.value = _authState.value.copy(isLoading = false, errorMessage = result.message)
                }
            }
        }
    }

    /**
     * Replaces everything with defaults, including userProfile and latestInvite. resetProfileState
     * clears only the outcome fields.
     */
    fun resetState() {
        _authState.value = AuthState()
    }

    fun logout(onLogoutComplete: () -> Unit): Job = viewModelScope.launch {
        // The old user's invitations stop here; the next sign-in starts the listener again.
        pollingJob?.cancel()
        // Sign-out runs after the poller is cancelled and before the state reset, so
        // onLogoutComplete runs only once the default state is in place.
        repository.logout()
        _authState.value = AuthState()
        onLogoutComplete()
    }

    fun getUserProfile(): Job = viewModelScope.launch {
        // isSuccess is not touched, so loading the profile keeps a success flag set by an earlier
        // update.
        _authState.value = _authState.value.copy(isLoading = true, errorMessage = null)
        try {
            repository.getUserProfile().collect { result ->
                when (result) {
                    is AuthResult.Success -> _authState.value = _authState.value.copy(isLoading = false, userProfile = result.data)
                    is AuthResult.Error -> _authState.value = _authState.value.copy(isLoading = false, errorMessage = result.message)
                    is AuthResult.Loading -> _authState.value = _authState.value.copy(isLoading = result.isLoading)
                }
            }
        } catch (e: Exception) {
            _authState.value = _authState.value.copy(isLoading = false, errorMessage = e.message ?: "Failed to get profile")
        }
    }

    fun updateProfile(fullName: String, contactNumber: String, imageBytes: ByteArray?): Job = viewModelScope.launch {
        // isSuccess is cleared first, so the screen sees a fresh false-to-true change when this
        // update succeeds.
        _authState.value = _authState.value.copy(isLoading = true, isSuccess = false, errorMessage = null)
        try {
            repository.updateProfile(fullName, contactNumber, imageBytes).collect { result ->
                when (result) {
                    is AuthResult.Success -> {
                        _authState.value = _authState.value.copy(isLoading = false, isSuccess = true, userProfile = result.data)
                    }
                    is AuthResult.Error -> {
                        _authState.value = _authState.value.copy(isLoading = false, errorMessage = result.message)
                    }
                    is AuthResult.Loading -> {
                        _authState.value = _authState.value.copy(isLoading = result.isLoading)
                    }
                }
            }
        } catch (e: Exception) {
            _authState.value = _authState.value.copy(isLoading = false, errorMessage = e.message ?: "Failed to update profile")
        }
    }

    /**
     * Unlike resetState, this keeps userProfile, isLoading and latestInvite.
     */
    fun resetProfileState() {
        _authState.value = _authState.value.copy(isSuccess = false, errorMessage = null)
    }

    fun deleteAccount(password: String, onDeleteComplete: () -> Unit): Job = viewModelScope.launch {
        _authState.value = _authState.value.copy(isLoading = true, errorMessage = null)
        try {
            // On Error or an exception, the state keeps the message and onDeleteComplete is not
            // called.
            repository.deleteAccount(password).collect { result ->
                when (result) {
                    is AuthResult.Success -> {
                        // A successful deletion stops the invitation listener and resets the whole
                        // state before onDeleteComplete runs.
                        pollingJob?.cancel()
                        _authState.value = AuthState()
                        onDeleteComplete()
                    }
                    is AuthResult.Error -> {
                        _authState.value = _authState.value.copy(isLoading = false, errorMessage = result.message)
                    }
                    is AuthResult.Loading -> {
                        _authState.value = _authState.value.copy(isLoading = result.isLoading)
                    }
                }
            }
        } catch (e: Exception) {
            _authState.value = _authState.value.copy(isLoading = false, errorMessage = e.message ?: "Account deletion crashed")
        }
    }

    // --- Global Invitation Listener ---
    private var pollingJob: Job? = null

    /**
     * Returns without polling when there is no current user email. Any earlier poller is cancelled
     * first, so repeated calls leave a single loop running.
     */
    fun startInvitationListener() {
        val userEmail = repository.getCurrentUserEmail() ?: return
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            while (true) {
                try {
                    val invites = repository.getGroupInvitations(userEmail)
                    val latest = invites.firstOrNull()
                    // Only the first invitation in the list counts. latestInvite is replaced only
                    // when its "id" differs, so a pending invite does not re-emit on every poll.
                    // For example, ids "a" then "a" leave the state untouched, and "a" then "b"
                    // replace it.
                    if (latest != null && latest["id"] != _authState.value.latestInvite?.get("id")) {
                        _authState.value = _authState.value.copy(latestInvite = latest)
                    } else if (latest == null) {
                        // An empty list clears the stored invite.
                        _authState.value = _authState.value.copy(latestInvite = null)
                    }
                } catch (e: Exception) {
                    // A failed poll is only logged; the loop keeps going and tries again after the
                    // delay.
                    e.printStackTrace()
                }
                // delay is cancellable, so cancelling pollingJob ends the loop at this point at
                // the latest.
                delay(10000) // Poll every 10 seconds
            }
        }
    }

    fun respondToInvite(inviteId: String, accept: Boolean, onComplete: () -> Unit): Job = viewModelScope.launch {
        // The accept flag becomes one of the two status strings sent to the repository.
        val status = if (accept) "accepted" else "declined"
        try {
            val success = repository.respondToGroupInvitation(inviteId, status)
            // latestInvite is cleared and onComplete runs only when the repository reports
            // success. A false result or an exception leaves the invite shown.
            if (success) {
                _authState.value = _authState.value.copy(latestInvite = null)
                onComplete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled when the view model is cleared anyway; this also drops the
        // poller handle explicitly.
        pollingJob?.cancel()
    }
}
