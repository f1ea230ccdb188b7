/*
 * A callback with no arguments that writes its captured category into the shared filter state.
 */
package com.talnerex.today.ui.screens

import androidx.compose.runtime.MutableState

// ── Select filter: updates shared mutable state ───────────
class SelectFilterAction(
    private val cat: String,
    private val selectedFilter: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedFilter.value = cat
    }
}
