/*
 * Draws the account-management part of a settings list: a gap, a header and one error-coloured
 * delete row. Tapping the row only sets the shared dialog flag to true, so whoever holds that
 * MutableState must show the dialog and later reset the flag.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class AccountManagementItem(
    private val showDeleteAccountDialog: MutableState<Boolean>,

) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope
    ) {
        Spacer(Modifier.height(16.dp))
        SectionHeader("Account Management")
        SettingsSectionBox {
            // The click handler is remembered so the same lambda is passed on every recomposition.
            // It reads the MutableState only when tapped, so it always writes to the flag this
            // instance was built with.
            SettingsRow(
                icon = Icons.Default.Delete, title = "Delete Account", subtitle = "Permanently remove your account and all data",
                iconColor = MaterialTheme.colorScheme.error.copy(.1f), contentColor = MaterialTheme.colorScheme.error,
                onClick = remember { { showDeleteAccountDialog.value = true } }
            )
        }
    }
}
