/*
 * Screens for listing, creating, editing and surveying tasks, each getting a TasksViewModel
 * through Hilt and moving between one another with NavController routes such as create_task and
 * edit_task/{id}. TasksScreen filters the collected task list by category and search text.
 * DashboardScreen shows open tasks in a window from the start of today through seven more days,
 * and both screens build an openTask lambda that navigates to the edit route. CreateTaskScreen and
 * EditTaskScreen share TaskForm, which keeps every field in its own remembered state and hands a
 * finished TaskEntity back through onSave. Both form screens wait for the view model's save job
 * before popping the back stack.
 */
package com.talnerex.today.ui.screens

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.talnerex.today.data.local.entity.TaskEntity
import com.talnerex.today.ui.viewmodels.AuthViewModel
import com.talnerex.today.ui.viewmodels.TasksViewModel
import com.talnerex.today.utils.ImageStorageHelper
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * The recurrence values the form offers as chips. NONE is also the default for new tasks and is
 * the value TaskCard leaves unlabeled.
 */
private val RECURRENCE_OPTIONS = listOf("NONE", "DAILY", "WEEKLY", "MONTHLY", "YEARLY")
/**
 * The category filter value that means no category restriction.
 */
private const val ALL_TASKS = "All Tasks"

/** Start of today and the end of the seventh day after it: the dashboard's window. */
internal fun upcomingWindow(now: Long): Pair<Long, Long> {
    // Clamps now to local midnight by zeroing the hour, minute, second and millisecond fields.
    val start = Calendar.getInstance().apply {
        timeInMillis = now
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    // Cloned so start stays at midnight. Adding 8 days and then subtracting 1 ms lands on the last
    // millisecond of the seventh day after today; for example, a Monday afternoon gives Monday
    // 00:00:00.000 through the following Monday 23:59:59.999.
    val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 8); add(Calendar.MILLISECOND, -1) }
    return start.timeInMillis to end.timeInMillis
}

@Composable
private fun FullScreenImage(fullScreenImageUri: MutableState<String?>) {
    // Nothing is composed while no image URI is set.
    val uri = fullScreenImageUri.value ?: return
    val dismiss = ImageDismissAction(fullScreenImageUri)
    // The outside-tap dismissal and the Close button both clear the shared URI state, and that
    // removes this dialog.
    Dialog(onDismissRequest = { dismiss(null) }) {
        Column(Modifier.background(Color.Black).padding(8.dp)) {
            UriImage(uri, Modifier.fillMaxWidth(), ContentScale.Fit)
            TextButton(onClick = { dismiss(null) }) { Text("Close", color = Color.White) }
        }
    }
}

@Composable
fun TasksScreen(viewModel: AuthViewModel, navController: NavController) {
    val tasksViewModel: TasksViewModel = hiltViewModel()
    val context = LocalContext.current
    val tasks by tasksViewModel.tasks.collectAsState()
    val searchQuery = remember { mutableStateOf("") }
    val selectedFilter = remember { mutableStateOf(ALL_TASKS) }
    // Read once when first composed, so categories added elsewhere appear only after this screen
    // leaves composition and comes back.
    val categories = remember { tasksViewModel.categoryManager.getAllCategories() }
    val fullScreenImageUri = remember { mutableStateOf<String?>(null) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    var taskToDelete by remember { mutableStateOf<TaskEntity?>(null) }
    // Trimmed, so a query made only of spaces counts as empty and shows every task.
    val query = searchQuery.value.trim()
    // A task passes when the filter is All Tasks or equals its category, and the query is empty or
    // occurs case-insensitively in the title or description; for example, query milk matches the
    // title Buy Milk.
    val shown = tasks.filter { task ->
        (selectedFilter.value == ALL_TASKS || task.category == selectedFilter.value) &&
            (query.isEmpty() || task.title.contains(query, ignoreCase = true) || task.description.contains(query, ignoreCase = true))
    }
    // The split comes after filtering, so the open and completed sections both respect the search
    // and category.
    val open = shown.filter { !it.isCompleted }
    val completed = shown.filter { it.isCompleted }
    // Sends taps to edit_task/{id}, the same route DashboardScreen uses.
    val openTask: (Int) -> Unit = { id -> navController.navigate("edit_task/$id") }

    Scaffold(floatingActionButton = {
        FloatingActionButton(onClick = { navController.navigate("create_task") }) { Icon(Icons.Default.Add, contentDescription = "New task") }
    }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            item { Text("My Tasks", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp)) }
            item {
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it },
                    placeholder = { Text("Search tasks") },
                    singleLine = true,
                    trailingIcon = { TasksSearchClearIcon(searchQuery)() },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                )
            }
            item {
                LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The All Tasks chip comes first, then one chip per entry in the remembered
                    // category list.
                    item { with(TasksAllFilterChip(selectedFilter)) { invoke() } }
                    items(categories.size) { index -> with(CategoryFilterChipItem(categories, selectedFilter)) { invoke(index) } }
                }
            }
            // Shown when no open task passes the filters, even if some completed ones do.
            if (open.isEmpty()) item { Text("No tasks yet", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant) }
            // Keyed by task id, so rows keep their identity when the list is filtered or
            // reordered.
            items(open.size, key = { open[it].id }) { index ->
                Row {
                    Box(Modifier.weight(1f)) {
                        TasksScreenV1ItemContent(open, { openTask(it.id) }, tasksViewModel, fullScreenImageUri).invoke(this@items, index)
                    }
                    // Records which task to delete before raising the flag, because the dialog
                    // below needs both.
                    IconButton(onClick = { taskToDelete = open[index]; showDeleteConfirm.value = true }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete ${open[index].title}")
                    }
                }
            }
            if (completed.isNotEmpty()) {
                item { with(CompletedSection(completed)) { invoke() } }
                items(completed.size, key = { completed[it].id }) { index ->
                    TaskItem(index, completed, openTask, tasksViewModel, context, fullScreenImageUri)
                }
            }
        }
    }

    // Copied to a local val so the null check smart-casts for the dialog's lambdas.
    val target = taskToDelete
    if (showDeleteConfirm.value && target != null) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = false },
            title = { Text("Delete task?") },
            text = { Text("\"${target.title}\" will be removed.") },
            confirmButton = { DeleteConfirmButton(tasksViewModel, target, showDeleteConfirm)() },
            dismissButton = { ConfirmDeleteButton(showDeleteConfirm) }
        )
    }
    // Called on every composition, but it renders only while fullScreenImageUri holds a URI.
    FullScreenImage(fullScreenImageUri)
}

/** The create and edit form; onSave gets the task with the form's values. */
@Composable
private fun TaskForm(
    viewModel: TasksViewModel,
    initial: TaskEntity?,
    heading: String,
    sharedImageUri: String? = null,
    sharedText: String? = null,
    extraActions: @Composable () -> Unit = {},
    onSave: (TaskEntity) -> Unit
) {
    val context = LocalContext.current
    // For a new task, the title is the first line of any shared text; for example, Buy milk
    // followed by before noon on the next line gives the title Buy milk. With no shared text the
    // title starts empty.
    var title by remember { mutableStateOf(initial?.title ?: sharedText?.lineSequence()?.firstOrNull().orEmpty()) }
    // The description gets the whole shared text, first line included.
    var description by remember { mutableStateOf(initial?.description ?: sharedText.orEmpty()) }
    var titleError by remember { mutableStateOf(false) }
    val category = remember { mutableStateOf(initial?.category ?: "Todo") }
    val categories = remember { mutableStateOf(viewModel.categoryManager.getAllCategories()) }
    var reminderMillis by remember { mutableStateOf(initial?.reminderMillis) }
    val recurrence = remember { mutableStateOf(initial?.recurrence ?: "NONE") }
    // A shared image is copied with ImageStorageHelper once, inside remember, and the task keeps
    // the helper's result. A null result leaves the task without a photo.
    var photoUri by remember {
        mutableStateOf(initial?.photoUri ?: sharedImageUri?.let { ImageStorageHelper.saveImageToInternalStorage(context, Uri.parse(it)) })
    }
    var customAlarmUri by remember { mutableStateOf(initial?.customAlarmUri) }
    val showAddCategoryDialog = remember { mutableStateOf(false) }
    val newCategoryName = remember { mutableStateOf("") }
    val editingCategoryOldName = remember { mutableStateOf<String?>(null) }
    val editingCategoryNewName = remember { mutableStateOf("") }
    val showEditCategoryDialog = remember { mutableStateOf(false) }
    val deletingCategoryName = remember { mutableStateOf<String?>(null) }
    val showDeleteCategoryDialog = remember { mutableStateOf(false) }
    // A cancelled pick returns null and changes nothing; if the helper returns null, the previous
    // photo stays.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { photoUri = ImageStorageHelper.saveImageToInternalStorage(context, it) ?: photoUri }
    }
    val tonePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            // Persisting read access keeps the tone URI readable across app and device restarts. A
            // failure is swallowed, and the URI is still stored.
            runCatching { context.contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            customAlarmUri = it.toString()
        }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(heading, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        // Any edit clears the error, so the message disappears on the first keystroke.
        OutlinedTextField(title, { title = it; titleError = false }, Modifier.fillMaxWidth(), label = { Text("Title") }, singleLine = true, isError = titleError)
        if (titleError) Text("Title is required", color = MaterialTheme.colorScheme.error)
        OutlinedTextField(description, { description = it }, Modifier.fillMaxWidth(), label = { Text("Description") })

        Text("Category", fontWeight = FontWeight.SemiBold)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(categories.value.size) { index ->
                CategoryListItem(
                    categories.value, index, viewModel, category, editingCategoryOldName, editingCategoryNewName,
                    showEditCategoryDialog, deletingCategoryName, showDeleteCategoryDialog
                )
            }
            item { with(AddCategoryItemContent(showAddCategoryDialog)) { invoke() } }
        }

        Text("Reminder", fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The calendar is seeded from the current reminder, or from now when there is none, so
            // both pickers open on that value.
            OutlinedButton(onClick = {
                val cal = Calendar.getInstance().apply { reminderMillis?.let { timeInMillis = it } }
                DatePickerDialog(context, { _, year, month, day ->
                    TimePickerDialog(context, { _, hour, minute ->
                        cal.set(year, month, day, hour, minute, 0)
                        // The six-argument set zeroes seconds but keeps the old milliseconds, so
                        // this line clears them and the reminder falls exactly on the chosen
                        // minute.
                        cal.set(Calendar.MILLISECOND, 0)
                        // Assigned only after the time picker confirms; cancelling either dialog
                        // leaves the reminder unchanged.
                        reminderMillis = cal.timeInMillis
                    }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show()
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
            }) { Text(reminderMillis?.let { formatReminder(it) } ?: "Set reminder") }
            if (reminderMillis != null) TextButton(onClick = { reminderMillis = null }) { Text("Clear reminder") }
        }

        Text("Repeat", fontWeight = FontWeight.SemiBold)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(RECURRENCE_OPTIONS.size) { index -> FilterChipItem(RECURRENCE_OPTIONS, recurrence).invoke(this, index) }
        }

        Text("Photo", fontWeight = FontWeight.SemiBold)
        // The preview is 160 dp tall and uses UriImage's default crop.
        photoUri?.let { UriImage(it, Modifier.fillMaxWidth().height(160.dp)) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { photoPicker.launch("image/*") }) { Text(if (photoUri == null) "Add photo" else "Change photo") }
            if (photoUri != null) TextButton(onClick = { photoUri = null }) { Text("Remove photo") }
        }

        Text("Alarm tone", fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // OpenDocument is used here because the takePersistableUriPermission call above needs
            // a document URI.
            OutlinedButton(onClick = { tonePicker.launch(arrayOf("audio/*")) }) { Text(if (customAlarmUri == null) "Default tone" else "Custom tone set") }
            if (customAlarmUri != null) TextButton(onClick = { customAlarmUri = null }) { Text("Use default tone") }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = {
                if (title.isBlank()) {
                    titleError = true
                    Toast.makeText(context, "Title is required", Toast.LENGTH_SHORT).show()
                } else {
                    // A new task starts from an entity with empty fields, so one copy call serves
                    // both create and edit; fields left out of the copy, such as an edited task's
                    // id, keep their base values.
                    val base = initial ?: TaskEntity(title = "", description = "", category = "", reminderMillis = null, photoUri = null, captureDate = null, captureLocation = null)
                    // captureDate keeps its existing value while a photo remains, is set to now
                    // when a photo is first attached, and is cleared when there is no photo.
                    onSave(base.copy(
                        title = title.trim(), description = description.trim(), category = category.value,
                        reminderMillis = reminderMillis, recurrence = recurrence.value, photoUri = photoUri,
                        captureDate = if (photoUri != null) base.captureDate ?: System.currentTimeMillis() else null,
                        customAlarmUri = customAlarmUri
                    ))
                }
            }) { Text("Save Task") }
            // The caller's extra buttons sit beside Save; the edit screen adds Delete here.
            extraActions()
        }
    }

    if (showAddCategoryDialog.value) {
        AlertDialog(
            onDismissRequest = { showAddCategoryDialog.value = false },
            title = { Text("New Category") },
            text = { CategoryNameField(newCategoryName)() },
            confirmButton = { AddCategoryConfirmButton(viewModel, context, newCategoryName, category, categories, showAddCategoryDialog)() },
            dismissButton = { CancelCategoryButton(showAddCategoryDialog, newCategoryName)() }
        )
    }
    // Read into a val so the rename lambda can use it as non-null.
    val oldName = editingCategoryOldName.value
    if (showEditCategoryDialog.value && oldName != null) {
        AlertDialog(
            onDismissRequest = { showEditCategoryDialog.value = false },
            title = { Text("Rename Category") },
            text = { OutlinedTextField(editingCategoryNewName.value, { editingCategoryNewName.value = it }, singleLine = true) },
            confirmButton = {
                TextButton(onClick = {
                    val newName = editingCategoryNewName.value.trim()
                    if (viewModel.categoryManager.renameCategory(oldName, newName)) {
                        // Keeps the current selection pointing at the renamed category.
                        if (category.value == oldName) category.value = newName
                        // The list is reloaded from the manager rather than edited in place.
                        categories.value = viewModel.categoryManager.getAllCategories()
                    } else {
                        // Shown when renameCategory returns false; the dialog closes in both
                        // branches.
                        Toast.makeText(context, "Category already exists or is empty", Toast.LENGTH_SHORT).show()
                    }
                    showEditCategoryDialog.value = false
                }) { Text("Rename") }
            },
            dismissButton = { TextButton(onClick = { showEditCategoryDialog.value = false }) { Text("Cancel") } }
        )
    }
    val deleting = deletingCategoryName.value
    if (showDeleteCategoryDialog.value && deleting != null) {
        AlertDialog(
            onDismissRequest = { showDeleteCategoryDialog.value = false },
            title = { Text("Delete Category") },
            text = { Text("Delete the category \"$deleting\"?") },
            confirmButton = {
                TextButton(onClick = {
                    if (viewModel.categoryManager.deleteCategory(deleting)) {
                        if (category.value == deleting) category.value = "Todo"
                        categories.value = viewModel.categoryManager.getAllCategories()
                    }
                    showDeleteCategoryDialog.value = false
                }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { showDeleteCategoryDialog.value = false }) { Text("Cancel") } }
        )
    }
}

@Composable
fun CreateTaskScreen(navController: NavController) {
    val viewModel: TasksViewModel = hiltViewModel()
    val scope = rememberCoroutineScope()
    // The arguments are read once from the current back stack entry.
    val arguments = remember { navController.currentBackStackEntry?.arguments }
    // Empty arguments count as absent, because DashboardScreen sends an empty string for a missing
    // value.
    TaskForm(
        viewModel = viewModel,
        initial = null,
        heading = "New Task",
        sharedImageUri = arguments?.getString("sharedImageUri")?.takeIf { it.isNotEmpty() },
        sharedText = arguments?.getString("sharedText")?.takeIf { it.isNotEmpty() }
    ) { task ->
        // Leaving clears this screen's view model, so the save (and its reminder) finishes first.
        scope.launch { viewModel.addTask(task).join(); navController.popBackStack() }
    }
}

@Composable
fun EditTaskScreen(navController: NavController) {
    val viewModel: TasksViewModel = hiltViewModel()
    val scope = rememberCoroutineScope()
    // Falls back to -1 when the entry or its arguments are missing.
    val taskId = remember { navController.currentBackStackEntry?.arguments?.getInt("taskId") ?: -1 }
    var task by remember { mutableStateOf<TaskEntity?>(null) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val tasks by viewModel.tasks.collectAsState()
    var seen by remember { mutableStateOf(false) }
    // Loads the task once per id; until it arrives, the early return below composes nothing.
    LaunchedEffect(taskId) { task = viewModel.getTaskById(taskId) }
    // Leaves once the task, seen in the list, is gone from it (deleted here).
    LaunchedEffect(tasks) {
        if (tasks.any { it.id == taskId }) seen = true else if (seen) navController.popBackStack()
    }
    val loaded = task ?: return
    // The Delete button joins the form's action row and only opens the confirmation.
    TaskForm(viewModel, loaded, "Edit Task", extraActions = {
        OutlinedButton(onClick = { showDeleteConfirm.value = true }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
    }) { updated ->
        scope.launch { viewModel.updateTask(updated).join(); navController.popBackStack() }
    }
    // The dialog uses loaded, the task as first fetched, not the form's unsaved edits.
    if (showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = false },
            title = { Text("Delete task?") },
            text = { Text("\"${loaded.title}\" will be removed.") },
            confirmButton = { DeleteTaskButton(viewModel, loaded, showDeleteConfirm)() },
            dismissButton = { ConfirmDeleteButton(showDeleteConfirm) }
        )
    }
}

@Composable
fun DashboardScreen(
    viewModel: AuthViewModel,
    sharedImageUri: String?,
    navController: NavController,
    notificationTaskId: Int?,
    sharedText: String?
) {
    val tasksViewModel: TasksViewModel = hiltViewModel()
    // When the profile is null, the effect below requests it once and the greeting falls back to
    // there.
    val profile = viewModel.authState.value.userProfile
    // Fixed when first composed, so the window stays put past midnight while the screen remains in
    // composition.
    val window = remember { upcomingWindow(System.currentTimeMillis()) }
    // The flow is created once inside remember, so recompositions don't restart collection; the
    // list starts empty.
    val upcoming by remember { tasksViewModel.getUpcomingTasks(window.first, window.second) }.collectAsState(initial = emptyList())
    // Saveable, so a configuration change doesn't replay the share or notification navigation.
    var shareHandled by rememberSaveable { mutableStateOf(false) }
    var notificationHandled by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) { if (profile == null) viewModel.getUserProfile() }
    LaunchedEffect(sharedImageUri, sharedText) {
        if (!shareHandled && (sharedImageUri != null || sharedText != null)) {
            shareHandled = true
            // Both values are URI-encoded so text with spaces or ampersands survives as query
            // parameters; a missing value is sent as an empty string.
            navController.navigate("create_task?sharedImageUri=${Uri.encode(sharedImageUri.orEmpty())}&sharedText=${Uri.encode(sharedText.orEmpty())}")
        }
    }
    LaunchedEffect(notificationTaskId) {
        if (!notificationHandled && notificationTaskId != null) {
            notificationHandled = true
            navController.navigate("edit_task/$notificationTaskId")
        }
    }
    // A fixed 24 hours after the window's local midnight.
    val endOfToday = window.first + 24 * 60 * 60 * 1000L
    val open = upcoming.filter { !it.isCompleted }
    // A task without a reminder counts as 0 and so lands under Due today; reminders at 09:00 today
    // and 10:00 tomorrow go to today and later respectively.
    val today = open.filter { (it.reminderMillis ?: 0L) < endOfToday }
    // The difference is by equality, so each open task appears in exactly one of the two lists.
    val later = open - today.toSet()
    val openTask: (Int) -> Unit = { id -> navController.navigate("edit_task/$id") }

    Scaffold(floatingActionButton = {
        FloatingActionButton(onClick = { navController.navigate("create_task") }) { Icon(Icons.Default.Add, contentDescription = "New task") }
    }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            item {
                // A blank or missing full name shows Hello, there!
                Text("Hello, ${profile?.fullName?.takeIf { it.isNotBlank() } ?: "there"}!", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 16.dp))
            }
            item { Text("Due today", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
            if (today.isEmpty()) item { Text("Nothing due today", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            items(today.size) { index -> TaskItemContent(today, openTask).invoke(this, index) }
            item { Text("Upcoming", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 16.dp)) }
            if (later.isEmpty()) item { Text("No upcoming tasks this week", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            items(later.size) { index -> TaskItemContent(later, openTask).invoke(this, index) }
        }
    }
}
