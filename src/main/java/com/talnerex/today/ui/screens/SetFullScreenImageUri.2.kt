package com.talnerex.today.ui.screens

import androidx.compose.runtime.MutableState

internal class SetFullScreenImageUri(private val fullScreenImageUri: MutableState<String>) : Function1<String, Unit> {
  override operator fun invoke(uri: String): Unit {
    // Writing the state recomposes whatever reads the full-screen image uri.
    fullScreenImageUri.value = uri
  }
}
