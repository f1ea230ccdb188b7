/*
 * Renders one shared task inside a group's detail screen: a title row with an Edit/Delete menu,
 * the description, an owner line, like and comment counters, and a comment thread that can be
 * expanded. Every task field is read from the untyped task map with a safe cast, so a missing or
 * mistyped value shows as empty text or a default instead of throwing. Edit opens
 * AddEditTaskActivity with the task copied into intent extras. Delete, like and comment are sent
 * to GroupsViewModel, keyed by the group's name and the task id. Which thread is open and the
 * draft comment text live in MutableState objects the caller passes in, so they outlive this
 * object and can be shared across cards.
 */
package com.talnerex.today.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ModeComment
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnerex.today.data.local.entity.GroupEntity
import com.talnerex.today.ui.viewmodels.GroupsViewModel

/**
 * Holds one task's data and callbacks for a single render. The likes list is only counted. The
 * comments list is counted and walked, and each entry is expected to be a map with userEmail and
 * text keys.
 */
internal class GroupDetailColumnContent(
    private val task: Map<String, Any>,
    private val taskId: String,
    private val viewModel: GroupsViewModel,
    private val context: Context,
    private val group: GroupEntity,
    private val likes: List<Any>,
    private val selectedTaskForComment: MutableState<String?>,
    private val comments: List<Any>,
    private val commentText: MutableState<String>
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Modifier.weight(1f) lets the title take all width the menu button leaves,
                // pushing the button to the row's end. A missing or non-String title shows blank.
                Text(
                    text =
                        (task["title"] as? String).orEmpty(),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )


                // Each card keeps its own menu flag, and remember keeps it across recompositions
                // at this call site.
                val showMenu = remember { mutableStateOf(false) }
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(onClick = { setShowMenu(showMenu, true) }) {
                        Icon(Icons.Default.MoreVert, contentDescription = "More options")
                    }
                    // Reading the state here, in the composable body, subscribes this scope to it,
                    // so setShowMenu(true) recomposes and opens the menu.
                    val expanded = showMenuValue(showMenu)
                    DropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { setShowMenu(showMenu, false) }
                    ) {
                        DropdownMenuItem(
                            text = { Text("Edit", textAlign = androidx.compose.ui.text.style.TextAlign.Center, modifier = Modifier.fillMaxWidth()) },
                            onClick = {
                                setShowMenu(showMenu, false)
                                val intent = android.content.Intent(context, AddEditTaskActivity::class.java).apply {
                                    // Extras mirror the task map, so the editor can show the task
                                    // without reloading it. Missing strings are sent as empty
                                    // strings.
                                    putExtra("task_id", taskId)
                                    putExtra("description", (task["description"] as? String).orEmpty())
                                    putExtra("category", (task["category"] as? String).orEmpty())
                                    putExtra("time", (task["time"] as? String).orEmpty())
                                    putExtra("title", (task["title"] as? String).orEmpty())
                                    // The cast to List<String> cannot check element types at
                                    // runtime; any non-list value becomes an empty list. The
                                    // result is copied into an ArrayList because
                                    // putStringArrayListExtra accepts only that type.
                                    putStringArrayListExtra("repeatDays", ArrayList(task["repeatDays"] as? List<String> ?: emptyList()))
                                    // A value stored as another numeric type, such as Int, fails
                                    // the Long cast and is sent as 0L.
                                    putExtra("lastInspected", task["lastInspected"] as? Long ?: 0L)
                                    putExtra("checked", task["checked"] as? Boolean ?: false)
                                    // Defaults differ by flag: a task with no active key is sent
                                    // as active (true), while missing checked or pinned are sent
                                    // as false.
                                    putExtra("active", task["active"] as? Boolean ?: true)
                                    putExtra("pinned", task["pinned"] as? Boolean ?: false)
                                    // These last three extras tell the editor that the task
                                    // belongs to this group and that the edit is a group edit.
                                    putExtra("groupId", group.id)
                                    putExtra("isFromGroup", true)
                                    putExtra("is_group_edit", true) // Mode Flag
                                }
                                context.startActivity(intent)
                            },
                            modifier = Modifier.height(32.dp)
                        )

                        HorizontalDivider()

                        // The menu closes first, then deletion is requested straight away; no
                        // confirmation step runs here.
                        DropdownMenuItem(
                            text = { Text("Delete", textAlign = androidx.compose.ui.text.style.TextAlign.Center, color = MaterialTheme.colorScheme.error, modifier = Modifier.fillMaxWidth()) },
                            onClick = {
                                setShowMenu(showMenu, false)
                                viewModel.deleteSharedTask(group.name, taskId)
                            },
                            modifier = Modifier.height(32.dp)
                        )
                    }
                }
            }

            Text(
                text =
                    (task["description"] as? String).orEmpty(),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            Spacer(modifier = Modifier.height(8.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Default.Person,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(4.dp))
                // With no ownerEmail the line reads "Shared by: " with nothing after it.
                Text(
                    "Shared by: ${(task["ownerEmail"] as? String).orEmpty()}",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 10.sp
                )
            }

            HorizontalDivider(
                modifier = Modifier.padding(vertical = 8.dp),
                color = MaterialTheme.colorScheme.surfaceVariant
            )

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Each tap calls likeTask with the same group name and task id; what a repeat tap
                // does is up to the view model.
                TextButton(
                    onClick = {
                        if (group != null) viewModel.likeTask(group.name, taskId)
                    }
                ) {
                    // Both branches pick the same icon, so only the tint shows whether any likes
                    // exist: primary when the list has at least one entry, muted otherwise.
                    Icon(
                        if (likes.isNotEmpty()
                        )
                            Icons.Default.ThumbUp
                        else Icons.Default.ThumbUp,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint =
                            if (likes.isNotEmpty()
                            )
                                MaterialTheme.colorScheme.primary
                            else
                                MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // Shows the raw entry count, e.g. a likes list of three entries shows "3".
                    Text(
                        "${likes.size}",
                        style =
                            androidx.compose.ui.text.TextStyle(
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontWeight = FontWeight.Normal
                            )
                    )
                }

                Spacer(modifier = Modifier.width(16.dp))
                // Toggles the shared selection: if this task is selected it becomes null, closing
                // the thread. Otherwise this id replaces the previous one, closing any other card
                // given the same state.
                TextButton(
                    onClick = {
                        selectedTaskForComment.value = if (
                            selectedTaskForComment.value ==
                                taskId
                        )
                            null
                        else taskId
                    }
                ) {
                    Icon(
                        Icons.Default.ModeComment,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        "${comments.size}",
                        style =
                            androidx.compose.ui.text.TextStyle(
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontWeight = FontWeight.Normal
                            )
                    )
                }
            }

            // The thread appears only on the card whose id matches the selection, so at most one
            // card per shared state shows it.
            if (selectedTaskForComment.value == taskId) {
                Column(modifier = Modifier.padding(top = 8.dp)) {
                    // Entries that are not maps are skipped without notice. Missing userEmail or
                    // text keys render as empty lines.
                    comments.forEach { comment ->
                        (comment as? Map<*, *>)?.let { commentMap ->
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 4.dp)
                                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                                        .padding(8.dp)
                                ) {
                                    Column {
                                        Text((commentMap["userEmail"] as? String).orEmpty(), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                                        Text((commentMap["text"] as? String).orEmpty(), fontSize = 12.sp)
                                    }
                                }
                            }
                    }
                    Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The draft is written straight into the caller's state, so it survives
                        // recomposition and is not tied to this task id.
                        OutlinedTextField(value = commentText.value, onValueChange = { commentText.value = it }, modifier = Modifier.weight(1f).height(48.dp), placeholder = { Text("Add a comment") }, shape = RoundedCornerShape(24.dp))
                        // Blank or whitespace-only drafts are ignored. A non-blank draft is sent
                        // untrimmed and then cleared, so the field empties right after sending.
                        IconButton(onClick = { if (commentText.value.isNotBlank()) { viewModel.addComment(group.name, taskId, commentText.value); commentText.value = "" } }) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send") }
                    }
                }
            }
        }
    }

    /**
     * Small helpers that read and write the menu flag. setShowMenu is public while showMenuValue
     * is private.
     */
    companion object {
        private fun showMenuValue(showMenu: MutableState<Boolean>): Boolean {
            return showMenu.value
        }

        /**
         * Writing value triggers recomposition of any scope that read showMenu, which is how the
         * menu opens and closes.
         */
        fun setShowMenu(showMenu: MutableState<Boolean>, value: Boolean) {
            showMenu.value = value
        }
    }
}
