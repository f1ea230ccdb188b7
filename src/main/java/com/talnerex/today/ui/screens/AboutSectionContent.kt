/*
 * Supplies one settings row with an info icon, a title and fixed version text; tapping the row
 * calls the given navigation callback.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable

class AboutSectionContent(
    private val onNavigateToAbout: () -> Unit
) {
    @Composable
    fun ColumnScope.Content() {
        SettingsRow(Icons.Default.Info, "About Us", "Version 2.4.0 (Build 108)", onClick = onNavigateToAbout)
    }
}
