/*
 * A function object that writes the image URI it receives into the shared full-screen image state.
 */
package com.talnerex.today.ui.screens

import androidx.compose.runtime.MutableState

private class ImageOpenAction(
    private val fullScreenImageUri: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        fullScreenImageUri.value = it
    }
}
