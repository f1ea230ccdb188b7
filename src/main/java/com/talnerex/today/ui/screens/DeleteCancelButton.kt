/*
 * Draws a text button whose click sets the shared showDeleteConfirm flag to false.
 */
package com.talnerex.today.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DeleteCancelButton(private val showDeleteConfirm: MutableState<Boolean>) {
  @Composable
  operator fun invoke(composer: Composer, changed: Int): Unit {
    // With changed = 2, 2 and 0xb is 2, so the previous output is kept while the composer is
    // skipping; with changed = 0 the body always runs.
    if (changed and 0xb == 2 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      val onClick: () -> Unit = remember {
        { showDeleteConfirm.value = false }
      }
      TextButton(onClick = onClick, content = cancelButtonText)
    }
  }
}
