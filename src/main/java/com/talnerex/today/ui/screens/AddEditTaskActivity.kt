/*
 * Lets the user correct a group post and send the change through AuthRepository.updateGroupTask.
 * The starting text comes from the launch intent's extras and sits in remembered Compose state
 * that the three fields edit. Save rejects a blank title locally, then runs the update in
 * lifecycleScope. It closes the screen only when the repository returns true.
 */
package com.talnerex.today.ui.screens

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.talnerex.today.domain.repository.AuthRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Edits a group post: shows the title, description and category it is given and saves them to
 * the backend. The feed shows the change on its next fetch.
 */
@AndroidEntryPoint(ComponentActivity::class)
class AddEditTaskActivity : Hilt_AddEditTaskActivity() {

    /**
     * Filled by Hilt in super.onCreate, before setContent can trigger a save.
     */
    @Inject
    lateinit var authRepository: AuthRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, which reaches updateGroupTask without further
        // checks here.
        val taskId = intent.getStringExtra("task_id").orEmpty()
        setContent {
            MaterialTheme {
                Surface {
                    // Extras are read only on first composition; after that the state holds the
                    // user's edits across recompositions.
                    val title = remember { mutableStateOf(intent.getStringExtra("title").orEmpty()) }
                    val description = remember { mutableStateOf(intent.getStringExtra("description").orEmpty()) }
                    val category = remember { mutableStateOf(intent.getStringExtra("category").orEmpty()) }
                    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("Edit Post", style = MaterialTheme.typography.headlineSmall)
                        OutlinedTextField(title.value, { title.value = it }, Modifier.fillMaxWidth(), label = { Text("Title") })
                        OutlinedTextField(description.value, { description.value = it }, Modifier.fillMaxWidth(), label = { Text("Description") })
                        OutlinedTextField(category.value, { category.value = it }, Modifier.fillMaxWidth(), label = { Text("Category") })
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            TextButton(onClick = { finish() }) { Text("Cancel") }
                            Button(onClick = { save(taskId, title.value, description.value, category.value) }) { Text("Save") }
                        }
                    }
                }
            }
        }
    }

    private fun save(taskId: String, title: String, description: String, category: String) {
        // Only the title is required; an empty description or category is sent as it is.
        if (title.isBlank()) {
            Toast.makeText(this, "Title is required", Toast.LENGTH_SHORT).show()
            return
        }
        // lifecycleScope is cancelled when the activity is destroyed, so a save still running at
        // that point shows no toast.
        lifecycleScope.launch {
            // Only the title is trimmed; description and category go out exactly as typed.
            if (authRepository.updateGroupTask(taskId, title.trim(), description, category)) {
                Toast.makeText(this@AddEditTaskActivity, "Post updated", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                // On failure the screen stays open with the edits kept, so Save can be pressed
                // again.
                Toast.makeText(this@AddEditTaskActivity, "Update failed", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
