/*
 * Restores the database from the cloud for the signed-in user's uid, or for the literal uid
 * "anonymous" when there is no profile. It sets the busy flag around the call and shows a toast
 * with the outcome.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.talnerex.today.services.cloud.CloudSync
import com.talnerex.today.ui.viewmodels.AuthState

internal suspend fun cloudRestore(
    authState: AuthState,
    context: Context,
    networkOpBusy: MutableState<Boolean>
) {
    val uid = authState.userProfile?.uid ?: "anonymous"
    networkOpBusy.value = true
    val success = CloudSync(context).restoreDatabaseFromCloud(uid)
    networkOpBusy.value = false
    Toast.makeText(context, if (success) "Restore successful! Restart app." else "Restore failed", Toast.LENGTH_SHORT).show()
}
