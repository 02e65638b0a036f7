/*
 * Edits one item's fields in a dialog, holding each as text in remembered state and building an
 * Item only when Confirm finds them valid. Besides the plain fields, it offers tag chips taken
 * from other items and a picture picker whose result is copied into app storage. It also opens a
 * second dialog listing launcher apps, whose choice is kept as a package name. The state is seeded
 * from initialItem once, when the dialog enters composition, so showing a different item needs the
 * dialog to leave composition and come back.
 */
package com.telrito.pioneer.screens

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.telrito.pioneer.Status
import com.telrito.pioneer.data.Item
import java.io.File
import java.util.UUID

/**
 * Adds an item when initialItem is null, edits it otherwise. onConfirm receives the confirmed item;
 * Confirm does nothing while the title is blank or a number does not parse.
 */
@Composable
fun InputDialog(
    initialItem: Item?,
    onConfirm: (Item) -> Unit,
    onDismiss: () -> Unit,
    allItems: List<Item>,
) {
    val context = LocalContext.current
    val pm = context.packageManager
    var title by remember { mutableStateOf(initialItem?.title ?: "") }
    var description by remember { mutableStateOf(initialItem?.description ?: "") }
    // Numbers are kept as typed strings and parsed only on Confirm; a new item starts with
    // progress "0" and an empty total.
    var progress by remember { mutableStateOf(initialItem?.progress?.toString() ?: "0") }
    var total by remember { mutableStateOf(initialItem?.total?.toString() ?: "") }
    var unit by remember { mutableStateOf(initialItem?.unit ?: "") }
    var tagText by remember { mutableStateOf(initialItem?.tags?.joinToString(", ") ?: "") }
    var imagePath by remember { mutableStateOf(initialItem?.imagePath) }
    // Kept as a MutableState object rather than a delegated var, because the holder itself, along
    // with showPicker, is handed to AppListItem.
    val inputPackageName = remember { mutableStateOf(initialItem?.packageName ?: "") }
    val showPicker = remember { mutableStateOf(false) }
    // Recomputed on each recomposition; for example, "reading, home," gives reading and home, and
    // the blank after the last comma is dropped.
    val typedTags = tagText.split(",").map { it.trim() }.filter { it.isNotEmpty() }

    // The picked content is copied into the app's files, so the card does not depend on the Uri.
    val pictureLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // A random name means each pick makes a new file and never overwrites an earlier one.
            val file = File(context.filesDir, "images/${UUID.randomUUID()}")
            file.parentFile?.mkdirs()
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            imagePath = file.path
        }
    }

    if (showPicker.value) {
        // remember sits inside the if, so the list is dropped when the picker closes and queried
        // again the next time it opens. An app with several launcher activities appears once,
        // because of distinctBy on the package name.
        val apps = remember {
            pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
                .map { it.activityInfo.applicationInfo }
                .distinctBy { it.packageName }
                .sortedWith(AppLabelComparator(pm))
        }
        Dialog(onDismissRequest = { showPicker.value = false }) {
            Card {
                LazyColumn {
                    items(count = apps.size, contentType = ItemContentTypeFunction(NullItemKey, apps)) { index ->
                        AppListItem(index, apps, pm, inputPackageName, showPicker)
                    }
                }
            }
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Dismiss") }
        },
        confirmButton = {
            TextButton(onClick = {
                val newProgress = progress.trim().toIntOrNull()
                val newTotal = if (total.isBlank()) null else total.trim().toIntOrNull()
                if (title.isNotBlank() && newProgress != null && (total.isBlank() || newTotal != null)) {
                    // Reached only when the title is not blank, progress parses, and total is
                    // blank or parses. For example, total "many" gives a null newTotal while total
                    // is not blank, so onConfirm is not called; a blank total passes and is stored
                    // as null. A new item carries id 0, which ItemDatabase.insert does not store,
                    // while an edited item keeps its id so update finds its row. Status cannot be
                    // edited here and is carried over.
                    onConfirm(
                        Item(
                            id = initialItem?.id ?: 0,
                            title = title.trim(),
                            description = description,
                            progress = newProgress,
                            total = newTotal,
                            unit = unit,
                            tags = typedTags,
                            imagePath = imagePath,
                            packageName = inputPackageName.value,
                            status = initialItem?.status ?: Status.IN_PROGRESS,
                        )
                    )
                }
            }) { Text("Confirm") }
        },
        text = {
            // Read inside the dialog, so this is the dialog window's focus.
            val windowInfo = LocalWindowInfo.current
            val focusRequester = remember { FocusRequester() }
            LaunchedEffect(windowInfo) { collectWindowFocus(windowInfo, focusRequester) }
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // This is the field the focus effect above can focus, through focusRequester; that
                // effect restarts whenever windowInfo changes.
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Title") },
                    singleLine = true,
                    modifier = Modifier.focusRequester(focusRequester),
                )
                OutlinedTextField(description, { description = it }, label = { Text("Description") })
                OutlinedTextField(progress, { progress = it }, label = { Text("Progress") }, singleLine = true)
                OutlinedTextField(total, { total = it }, label = { Text("Total") }, singleLine = true)
                OutlinedTextField(unit, { unit = it }, label = { Text("Unit") }, singleLine = true)
                OutlinedTextField(tagText, { tagText = it }, label = { Text("Tags") }, singleLine = true)
                // Tags already used by other items, offered once each until typed.
                FlowRow {
                    // For example, with home typed and other items tagged home and sport, only
                    // sport is offered; tapping it rewrites the field as "home, sport".
                    allItems.flatMap { it.tags }.distinct().filter { it !in typedTags }.forEach { tag ->
                        SuggestionChip(
                            onClick = { tagText = (typedTags + tag).joinToString(", ") },
                            label = { Text(tag) },
                            modifier = Modifier.padding(end = 4.dp),
                        )
                    }
                }
                Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                    Button(onClick = { pictureLauncher.launch("image/*") }) { Text("Picture") }
                    Button(onClick = { showPicker.value = true }, modifier = Modifier.padding(start = 8.dp)) {
                        Text("App")
                    }
                }
                if (inputPackageName.value.isNotEmpty()) {
                    val name = inputPackageName.value
                    // getApplicationInfo throws for a package that is not installed, and the
                    // package name itself is then shown.
                    Text(runCatching { pm.getApplicationLabel(pm.getApplicationInfo(name, 0)) }.getOrDefault(name).toString())
                }
            }
        },
    )
}
