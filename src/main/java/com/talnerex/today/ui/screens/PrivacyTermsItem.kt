/*
 * Draws the privacy-and-terms part of a settings list as two chevron rows, each calling a
 * navigation callback supplied by the caller. No state is kept, and the callbacks are passed to
 * the rows as click handlers without change.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class PrivacyTermsItem(
    private val onNavigateToPrivacy: () -> Unit,
    private val onNavigateToTerms: () -> Unit
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope
    ) {
        Spacer(Modifier.height(16.dp))
        SectionHeader("Privacy & Terms")
        SettingsSectionBox {
            // The icon and title are passed by position, and the named arguments set the chevron
            // and the click handler.
            SettingsRow(Icons.Default.Lock, "Privacy Policy", showChevron = true, onClick = onNavigateToPrivacy)
            SettingsDivider()
            SettingsRow(Icons.Default.Person, "Terms of Use", showChevron = true, onClick = onNavigateToTerms)
        }
    }
}
