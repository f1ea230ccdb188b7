/*
 * Wraps the completed-count label in a full-width surface tinted with surface-variant at 30%
 * alpha, as an item of a lazy list.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.talnerex.today.data.local.entity.TaskEntity

@Suppress("FunctionName")
internal class CompletedSection(private val completedTasks: List<TaskEntity>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
        ) {
            // Builds the label and calls it at once, passing the same list on.
            CompletedCountLabel(completedTasks)()
        }
    }
}
