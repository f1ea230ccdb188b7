/*
 * Shared building blocks for the task screens: a formatter for reminder times, chip and image
 * composables, three task row layouts and small callable classes that pair a click handler with
 * the state it touches. The row layouts only render a TaskEntity and hand user gestures back
 * through lambdas; none of them changes the task itself. The callable classes hold MutableState
 * objects owned by the calling screen, so writing to them, for example setting a dialog flag to
 * false, is how they close a dialog or image. UriImage decodes photos straight from a URI, and
 * formatReminder is used wherever a reminder time is shown.
 */
package com.talnerex.today.ui.screens

import android.app.AlertDialog
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.EditText
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.ui.viewmodels.GroupsViewModel
import com.talnerex.today.ui.viewmodels.TasksViewModel
import com.talnerex.today.utils.TaskShareHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Renders an epoch-millisecond time in the device's default locale and time zone as abbreviated
 * weekday, two-digit day, abbreviated month, four-digit year and 24-hour hours and minutes. A new
 * SimpleDateFormat is built on each call, so callers share no formatter instance.
 */
internal fun formatReminder(millis: Long): String =
    SimpleDateFormat("EEE, dd MMM yyyy HH:mm", Locale.getDefault()).format(Date(millis))

@Composable
fun CategoryChip(icon: ImageVector, label: String, isSelected: Boolean, onClick: () -> Unit) {
    // The icon is drawn at 16 dp with no content description, so accessibility services read only
    // the label.
    FilterChip(selected = isSelected, onClick = onClick, label = { Text(label) }, leadingIcon = { Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp)) })
}

@Composable
fun FilterChipMinimal(text: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(text) }, shape = RoundedCornerShape(20.dp))
}

/** A picture from a content or file URI, or nothing when it can't be decoded. */
@Composable
fun UriImage(uri: String, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Crop) {
    val context = LocalContext.current
    // Keyed on uri, so decoding runs again only when the URI string changes and other
    // recompositions reuse the bitmap.
    val bitmap = remember(uri) {
        // The result is null in three cases: runCatching catches a parse or open exception, the
        // resolver returns no stream, or BitmapFactory can't decode the stream. In every case use
        // closes any stream that was opened.
        runCatching { context.contentResolver.openInputStream(Uri.parse(uri))?.use { BitmapFactory.decodeStream(it) } }.getOrNull()
    }
    if (bitmap != null) Image(bitmap.asImageBitmap(), contentDescription = "Photo", modifier = modifier, contentScale = contentScale)
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TaskCard(
    task: TaskEntity,
    onOpenDetails: () -> Unit,
    onToggleComplete: () -> Unit,
    onLongClick: () -> Unit,
    onFullImage: (String) -> Unit
) {
    // Tapping opens details and a long press runs onLongClick; combinedClickable is the reason for
    // the experimental opt-in above.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
            .combinedClickable(onClick = onOpenDetails, onLongClick = onLongClick)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The checkbox's new value is discarded, so the flip is left entirely to
            // onToggleComplete.
            Checkbox(checked = task.isCompleted, onCheckedChange = { onToggleComplete() })
            Column(Modifier.weight(1f)) {
                Text(task.title, fontWeight = FontWeight.Bold, textDecoration = if (task.isCompleted) TextDecoration.LineThrough else null)
                if (task.description.isNotBlank()) Text(task.description, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(task.category, fontSize = 11.sp, color = MaterialTheme.colorScheme.primary)
                    // The alarm icon and time appear only for tasks that have a reminder.
                    task.reminderMillis?.let {
                        Icon(Icons.Default.Alarm, contentDescription = null, modifier = Modifier.size(12.dp))
                        Text(formatReminder(it), fontSize = 11.sp)
                    }
                    // Recurrence is shown in lowercase unless it is the string NONE; for example,
                    // WEEKLY shows as weekly.
                    if (task.recurrence != "NONE") Text(task.recurrence.lowercase(), fontSize = 11.sp)
                }
            }
            // A null or empty URI hides the photo button; a non-empty one is passed to
            // onFullImage.
            task.photoUri?.takeIf { it.isNotEmpty() }?.let { photo ->
                IconButton(onClick = { onFullImage(photo) }) { Icon(Icons.Default.Image, contentDescription = "View photo") }
            }
            // The share icon calls the same onLongClick as the card's long press.
            IconButton(onClick = onLongClick) { Icon(Icons.Default.Share, contentDescription = "Share") }
        }
    }
}

@Composable
fun TaskListItem(task: TaskEntity, onToggle: () -> Any?, onClick: () -> Unit, onShare: () -> Unit, onImageClick: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = task.isCompleted, onCheckedChange = { onToggle() })
        Text(
            task.title,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textDecoration = if (task.isCompleted) TextDecoration.LineThrough else null
        )
        task.photoUri?.takeIf { it.isNotEmpty() }?.let { photo ->
            IconButton(onClick = { onImageClick(photo) }) { Icon(Icons.Default.Image, contentDescription = "View photo") }
        }
        IconButton(onClick = onShare) { Icon(Icons.Default.Share, contentDescription = "Share") }
    }
}

@Composable
fun UpcomingTaskTile(task: TaskEntity, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(task.title, fontWeight = FontWeight.SemiBold)
                Text(task.category, fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
            }
            Spacer(Modifier.width(8.dp))
            // The reminder badge appears only when reminderMillis is set. The background comes
            // before the padding, so the 6 dp sits inside the tinted rounded box.
            task.reminderMillis?.let { Text(formatReminder(it), fontSize = 12.sp, modifier = Modifier.background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(8.dp)).padding(6.dp)) }
        }
    }
}

/** The delete dialog's confirm click: deletes the task and closes the dialog. */
class ConfirmDeleteClick(
    private val viewModel: TasksViewModel,
    private val task: TaskEntity,
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before deleteTask is called, so the dialog closes in the same click
        // that requests the deletion.
        showDeleteConfirm.value = false
        viewModel.deleteTask(task)
    }
}

/** The same click under the name DeleteConfirmButton uses. */
internal typealias DeleteTaskAction = ConfirmDeleteClick

/** Opens the full-screen photo with a URI, and closes it with null. */
internal class ImageDismissAction(private val fullScreenImageUri: MutableState<String?>) : (String?) -> Unit {
    override fun invoke(uri: String?) {
        // A null uri makes FullScreenImage compose no dialog on its next run.
        fullScreenImageUri.value = uri
    }
}

/** A long press on a task card shares it. */
internal class TaskContextAction(private val context: Context, private val task: TaskEntity) : () -> Unit {
    override fun invoke() {
        TaskShareHelper.shareToWhatsApp(context, task)
    }
}

/** Report: closes the menu, asks for a reason, then reports the post. */
internal class ReportPostAction(
    private val taskId: String,
    private val viewModel: GroupsViewModel,
    private val context: Context,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        // A fresh EditText is built on each call; its text is read only when Report is tapped.
        val reason = EditText(context).apply { hint = "Reason" }
        AlertDialog.Builder(context)
            .setTitle("Report post")
            .setView(reason)
            .setPositiveButton("Report") { _, _ ->
                viewModel.reportTask(taskId, reason.text.toString().trim().ifEmpty { "Inappropriate content" })
                Toast.makeText(context, "Post reported", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}

val clearSearchIcon: @Composable () -> Unit = { Icon(Icons.Default.Clear, contentDescription = "Clear search") }

/**
 * Takes RowScope as its receiver so it can be passed straight in as a button's content; the label
 * uses the theme's error color.
 */
val deleteButtonText: @Composable RowScope.() -> Unit = { Text("Delete", color = MaterialTheme.colorScheme.error) }

val cancelButtonText: @Composable RowScope.() -> Unit = { Text("Cancel") }
