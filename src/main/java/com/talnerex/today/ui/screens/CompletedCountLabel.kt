/*
 * Renders a bold label reading "Completed (n)", where n is the size of the completed-task list
 * given at construction.
 */
package com.talnerex.today.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talnerex.today.data.local.entity.TaskEntity

@Suppress("FunctionName")
internal class CompletedCountLabel(private val completedTasks: List<TaskEntity>) {
    @Composable
    operator fun invoke() {
        // With three tasks in the list the text is "Completed (3)". An empty list still shows the
        // label, as "Completed (0)".
        Text(
            text = "Completed (${completedTasks.size})",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }
}
