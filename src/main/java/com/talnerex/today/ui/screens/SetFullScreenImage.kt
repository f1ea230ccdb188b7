/*
 * Callback that stores a given image URI in the shared nullable state. It never sets the state
 * back to null.
 */
package com.talnerex.today.ui.screens

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class SetFullScreenImage(private val fullScreenImageUri: MutableState<String?>) : Function1<String, Unit> {
    override fun invoke(imageUri: String) {
        fullScreenImageUri.value = imageUri
    }
}
