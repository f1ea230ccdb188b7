/*
 * Stores each URI it is called with in the shared nullable state, and never sets it to null
 * itself.
 */
package com.talnerex.today.ui.screens

import androidx.compose.runtime.MutableState

// ── Set fullscreen image URI ──────────────────────────────
class SetFullScreenImageUri(
    private val fullScreenImageUri: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(uri: String) {
        fullScreenImageUri.value = uri
    }
}
