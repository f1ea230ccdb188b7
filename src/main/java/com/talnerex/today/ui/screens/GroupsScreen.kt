/*
 * Shows the user's groups as a list and, once one is picked, that group's detail page with
 * members, pending invitations and a feed of shared posts, with every read and write going through
 * GroupsViewModel. GroupsScreen keeps only the selected id, the create-dialog flag and the emails
 * reported as unregistered; the detail view replaces the list until onBack clears the selection.
 * GroupDialog serves both create and edit and hands back a trimmed name, a stored photo value and
 * the raw member text. Member and pending lists are stored as comma-separated strings and are
 * split by emails() each time they are shown. The feed is fetched by group name when the detail
 * opens, and each post is a map drawn by one composable when the user wrote it and by OthersPost
 * when someone else did.
 */
package com.talnerex.today.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.talnerex.today.data.local.entity.GroupEntity
import com.talnerex.today.ui.viewmodels.GroupsViewModel
import com.talnerex.today.utils.ImageStorageHelper

private fun emails(list: String) = list.split(",").map { it.trim() }.filter { it.isNotEmpty() }

@Composable
fun GroupsScreen() {
    // This one instance is passed down to GroupDetail, so the list and the detail view read the
    // same state flows.
    val viewModel: GroupsViewModel = hiltViewModel()
    val groups by viewModel.groups.collectAsState()
    // Only the id is kept, not the entity, so the detail view is looked up again in the latest
    // groups list on each recomposition and shows updates as they arrive.
    var selectedId by remember { mutableStateOf<Int?>(null) }
    var showCreate by remember { mutableStateOf(false) }
    // A non-empty list is what shows the "Not registered yet" alert; the view model fills it
    // through onUnregistered after an add or an edit.
    var unregistered by remember { mutableStateOf<List<String>>(emptyList()) }
    val onUnregistered: (List<String>) -> Unit = { unregistered = it }

    // If the selected group is no longer in the list, find returns null and the list is shown
    // again even though onBack was never called.
    val selected = groups.find { it.id == selectedId }
    if (selected != null) {
        GroupDetail(viewModel, selected, onBack = { selectedId = null }, onUnregistered = onUnregistered)
    } else {
        Scaffold(floatingActionButton = {
            FloatingActionButton(onClick = { showCreate = true }) { Icon(Icons.Default.Add, contentDescription = "Create group") }
        }) { padding ->
            LazyColumn(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item { Text("My Groups", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold) }
                // The heading is always shown; this placeholder is added only when the list is
                // empty.
                if (groups.isEmpty()) item { Text("No groups yet", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                // Rows are keyed by group id, so they keep their identity when groups are added,
                // removed or reordered.
                items(groups, key = { it.id }) { group ->
                    Card(Modifier.fillMaxWidth().clickable { selectedId = group.id }) {
                        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The photo appears only when a stored value exists, but the spacer
                            // after it is always added, so the text starts 12 dp in either way.
                            group.profilePictureUri?.let { UriImage(it, Modifier.size(48.dp).clip(CircleShape)) }
                            Spacer(Modifier.width(12.dp))
                            Column {
                                Text(group.name, fontWeight = FontWeight.Bold)
                                // ifEmpty shows "none" when no non-blank entry is left, so a
                                // stored value of " , " prints "Members: none".
                                Text("Members: ${emails(group.memberEmails).joinToString(", ").ifEmpty { "none" }}", fontSize = 12.sp)
                                // The pending line is shown only when the stored string has
                                // non-whitespace text.
                                if (group.pendingApprovalEmails.isNotBlank()) Text("Pending: ${emails(group.pendingApprovalEmails).joinToString(", ")}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }
                }
            }
        }
    }

    // These dialogs sit outside the if/else, so the unregistered alert also appears over the
    // detail view, whose edits report through the same callback.
    if (showCreate) {
        GroupDialog("Create Group", null, onDismiss = { showCreate = false }) { name, photo, members ->
            viewModel.addGroup(name, photo, members, onUnregistered)
            // The dialog closes as soon as addGroup has been called; any unregistered emails come
            // back through the callback and open the alert below.
            showCreate = false
        }
    }
    if (unregistered.isNotEmpty()) {
        // Both the dismiss request and OK clear the list, and clearing it is what hides the alert.
        AlertDialog(
            onDismissRequest = { unregistered = emptyList() },
            title = { Text("Not registered yet") },
            text = { Text("These people don't use ToDay yet: ${unregistered.joinToString(", ")}") },
            confirmButton = { TextButton(onClick = { unregistered = emptyList() }) { Text("OK") } }
        )
    }
}

/** Name, optional photo and member emails (separated by commas); an empty name is refused. */
@Composable
private fun GroupDialog(title: String, group: GroupEntity?, onDismiss: () -> Unit, onSave: (String, String?, String) -> Unit) {
    // Kept for the picker callback, which copies the chosen image into app storage.
    val context = LocalContext.current
    // Fields start from the group being edited, or empty when group is null for a new one;
    // remember has no key, so they are set only when the dialog first enters composition.
    var name by remember { mutableStateOf(group?.name.orEmpty()) }
    var members by remember { mutableStateOf(group?.memberEmails.orEmpty()) }
    // Holds the stored copy's value returned by the helper, not the picker's own URI.
    var photo by remember { mutableStateOf(group?.profilePictureUri) }
    var error by remember { mutableStateOf(false) }
    // GetContent gives null when the user backs out, and nothing changes; if saving fails and
    // returns null, the elvis keeps the previous photo.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { photo = ImageStorageHelper.saveImageToInternalStorage(context, it) ?: photo }
    }
    // Save refuses a blank name by raising the error flag; otherwise it passes the trimmed name,
    // the photo and the member text untrimmed, leaving the parsing to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Any typing clears the error, so the "required" message vanishes as soon as the
                // name is edited.
                OutlinedTextField(name, { name = it; error = false }, label = { Text("Group name") }, singleLine = true, isError = error)
                if (error) Text("Group name is required", color = MaterialTheme.colorScheme.error)
                OutlinedTextField(members, { members = it }, label = { Text("Member emails (comma separated)") })
                OutlinedButton(onClick = { picker.launch("image/*") }) { Text(if (photo == null) "Add photo" else "Change photo") }
            }
        },
        confirmButton = { Button(onClick = { if (name.isBlank()) error = true else onSave(name.trim(), photo, members) }) { Text("Save") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/**
 * Detail page for one group; owner-only actions, the member list, pending emails, a share menu and
 * the post feed are all items of one LazyColumn.
 */
@Composable
private fun GroupDetail(viewModel: GroupsViewModel, group: GroupEntity, onBack: () -> Unit, onUnregistered: (List<String>) -> Unit) {
    val context = LocalContext.current
    val me = viewModel.currentUserEmail
    val isOwner = group.ownerEmail.equals(me, ignoreCase = true)
    val posts by viewModel.sharedTasks.collectAsState()
    val userTasks by viewModel.userTasks.collectAsState()
    // Shared by every post card: one post's comments are open at a time and a single draft text is
    // used by whichever post is open.
    val selectedTaskForComment = remember { mutableStateOf<String?>(null) }
    val commentText = remember { mutableStateOf("") }
    var showEdit by remember { mutableStateOf(false) }
    var showShare by remember { mutableStateOf(false) }
    // Keyed on the name, so the feed is fetched again when the group is renamed but not on every
    // recomposition.
    LaunchedEffect(group.name) { viewModel.fetchSharedTasks(group.name) }

    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                Text(group.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (isOwner) {
                    OutlinedButton(onClick = { showEdit = true }) { Text("Edit") }
                    // The delete is requested and the view is left at once; onBack clears the
                    // selection so the list is shown.
                    OutlinedButton(onClick = { viewModel.deleteGroup(group); onBack() }) { Text("Delete Group", color = MaterialTheme.colorScheme.error) }
                } else {
                    // Non-owners get only this button, and leaving also returns to the list.
                    OutlinedButton(onClick = { viewModel.exitGroup(group); onBack() }) { Text("Exit Group", color = MaterialTheme.colorScheme.error) }
                }
            }
        }
        item { Text("Members", fontWeight = FontWeight.SemiBold) }
        // Rows are not keyed, so they are matched by position between recompositions.
        items(emails(group.memberEmails)) { member ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(member, Modifier.weight(1f))
                // The owner may remove any member except themselves, with the same
                // case-insensitive comparison as isOwner.
                if (isOwner && !member.equals(me, ignoreCase = true)) {
                    IconButton(onClick = { viewModel.removeMember(group, member) }) { Icon(Icons.Default.Close, contentDescription = "Remove $member") }
                }
            }
        }
        if (group.pendingApprovalEmails.isNotBlank()) {
            item { Text("Pending: ${emails(group.pendingApprovalEmails).joinToString(", ")}", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Feed", fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // The Box anchors the dropdown to the button.
                Box {
                    Button(onClick = { showShare = true }) { Text("Share a task") }
                    DropdownMenu(expanded = showShare, onDismissRequest = { showShare = false }) {
                        // With no tasks, this single item is shown and the forEach below adds
                        // nothing.
                        if (userTasks.isEmpty()) DropdownMenuItem(text = { Text("No tasks to share") }, onClick = { showShare = false })
                        // Picking a task closes the menu and shares its title, description and
                        // category under the group name.
                        userTasks.forEach { task ->
                            DropdownMenuItem(text = { Text(task.title) }, onClick = {
                                showShare = false
                                viewModel.shareTask(group.name, task.title, task.description, task.category)
                            })
                        }
                    }
                }
            }
        }
        if (posts.isEmpty()) item { Text("No posts yet", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // The id's string form is both the list key and the taskId given to like, comment and menu
        // actions.
        items(posts, key = { it["id"].toString() }) { post ->
            val taskId = post["id"].toString()
            // A missing or non-list value becomes an empty list, so the counts show zero instead
            // of failing.
            @Suppress("UNCHECKED_CAST") val likes = post["likes"] as? List<Any> ?: emptyList()
            @Suppress("UNCHECKED_CAST") val comments = post["comments"] as? List<Any> ?: emptyList()
            Card(Modifier.fillMaxWidth()) {
                // The author check ignores case; a post without a string ownerEmail is drawn as
                // someone else's whenever the current email is set.
                if ((post["ownerEmail"] as? String).equals(me, ignoreCase = true)) {
                    // invoke(this) hands the Card's ColumnScope to the content.
                    GroupDetailColumnContent(post, taskId, viewModel, context, group, likes, selectedTaskForComment, comments, commentText).invoke(this)
                } else {
                    OthersPost(viewModel, group, post, taskId, likes, comments, selectedTaskForComment, commentText)
                }
            }
        }
    }

    // The edit dialog is prefilled from the group, and the update gets the original entity
    // together with the new values.
    if (showEdit) {
        GroupDialog("Edit Group", group, onDismiss = { showEdit = false }) { name, photo, members ->
            viewModel.updateGroupDetailed(group, name, photo, members, onUnregistered)
            showEdit = false
        }
    }
}

/** Another member's post: likes, comments, and Report or Block in its menu. */
@Composable
private fun OthersPost(
    viewModel: GroupsViewModel,
    group: GroupEntity,
    post: Map<String, Any>,
    taskId: String,
    likes: List<Any>,
    comments: List<Any>,
    selectedTaskForComment: androidx.compose.runtime.MutableState<String?>,
    commentText: androidx.compose.runtime.MutableState<String>
) {
    val context = LocalContext.current
    // Menu state is local to each post card, so opening one menu leaves the others closed.
    val showMenu = remember { mutableStateOf(false) }
    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(post["title"] as? String ?: "", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Box {
                IconButton(onClick = { showMenu.value = true }) { Icon(Icons.Default.MoreVert, contentDescription = "Post options") }
                DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                    // The menu content receives showMenu so its items can close the menu.
                    DropdownMenuContent(post, viewModel, taskId, context, showMenu, group).invoke(this)
                }
            }
        }
        Text(post["description"] as? String ?: "", style = MaterialTheme.typography.bodySmall)
        // The value goes straight into the template, so a missing ownerEmail prints as "null".
        Text("Shared by: ${post["ownerEmail"]}", color = MaterialTheme.colorScheme.primary, fontSize = 10.sp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = LikeTaskAction(viewModel, group, taskId)) { LikesLabel(likes).invoke(this) }
            TextButton(onClick = SelectCommentAction(taskId, selectedTaskForComment)) { CommentsLabel(comments).invoke(this) }
        }
        // Comments and the input row appear only for the post whose id is in the shared selection.
        if (selectedTaskForComment.value == taskId) {
            // Entries that are not maps are skipped without a line.
            comments.forEach { comment ->
                (comment as? Map<*, *>)?.let { Text("${it["userEmail"]}: ${it["text"]}", fontSize = 12.sp) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The draft is the shared commentText, so text typed under one post stays when
                // another post is opened.
                OutlinedTextField(commentText.value, CommentTextChangedAction(commentText), Modifier.weight(1f), placeholder = { Text("Add a comment") })
                IconButton(onClick = SubmitCommentAction(viewModel, group, taskId, commentText)) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send") }
            }
        }
    }
}
