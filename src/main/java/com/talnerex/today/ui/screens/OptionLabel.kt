/*
 * Composable text label for a recurrence option chip.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class OptionLabel(private val option: String) {
    @Composable
    fun invoke() = Text(
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
        text = option.lowercase().replaceFirstChar { it.uppercase() }
    )
}
