/*
 * Wraps an outcome as Success with data, Error with a message, or Loading with neither.
 */
package com.talnerex.today.domain.repository

sealed class AuthResult<out T>(val data: T? = null, val message: String? = null) {
    class Success<T>(data: T) : AuthResult<T>(data)
    class Error<T>(message: String, data: T? = null) : AuthResult<T>(data, message)
    class Loading<T>(val isLoading: Boolean = true) : AuthResult<T>()
}
