/*
 * Renders the About entry at the end of a lazy list: a settings box holding the about row, then a
 * faded, centered footer line in small text. The click callback is only passed through to
 * AboutSectionContent, which attaches it to the row.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class AboutLazyItem(
    private val onNavigateToAbout: () -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(modifier = Modifier.height(16.dp))
        SettingsSectionBox {
            // run brings the AboutSectionContent instance into scope so that its member extension
            // Content can be called inside the box's column scope.
            AboutSectionContent(onNavigateToAbout).run {
                Content()
            }
        }
        Spacer(modifier = Modifier.height(32.dp))
        Text(
            "TODAY PRODUCTIVITY APP © 2024",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 2.sp,
            textAlign = TextAlign.Center
        )
    }
}
