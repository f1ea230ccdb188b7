/*
 * Click handler that writes its category string into the shared selected-filter state, so
 * composables reading that state recompose.
 */
package com.talnerex.today.ui.screens

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class SelectCategoryFilter(
    private val cat: String,
    private val selectedFilter: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        selectedFilter.value = cat
    }
}
