/*
 * Shows one Item as a card and hands every change to ProgressViewModel instead of changing the
 * item itself. Progress, status and deletion go through updateItem or deleteItem, and the card
 * then draws whatever item it is next given, so most local values are read again from item on each
 * recomposition. Only the menu's open state and the item waiting for delete confirmation are
 * remembered across recompositions. Bracketed text that contains a dot in the description becomes
 * a clickable link. A LaunchedEffect keyed on item keeps the status at COMPLETED or IN_PROGRESS
 * from progress and total unless the item is archived.
 */
package com.telrito.pioneer.component

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil3.compose.AsyncImage
import com.telrito.pioneer.R
import com.telrito.pioneer.Status
import com.telrito.pioneer.data.Item
import com.telrito.pioneer.util.nullToString
import com.telrito.pioneer.viewmodel.ProgressViewModel
import java.io.File

/**
 * progressViewModel receives every change. onEdit is called with the shown item when Edit is
 * picked, leaving the editing itself to the caller.
 */
@Composable
fun ProgressCard(
    item: Item,
    onEdit: (Item) -> Unit,
    progressViewModel: ProgressViewModel,
) {
    // Whether the overflow menu is open; remembered so it survives the recompositions that happen
    // while the menu is shown.
    var expanded by remember { mutableStateOf(false) }
    // This is a plain local copy of the stored progress. It is read again from item on
    // each recomposition, so each click starts from the stored value.
    var currentProgress = item.progress
    // A null total means the item has no upper bound: the percentage row is hidden and increments
    // are capped only by Int.MAX_VALUE.
    val total = item.total
    // When total is set this is the number itself; when it is null the shown text comes from
    // nullToString.
    val totalDisplay = total ?: total.nullToString()
    val uriHandler = LocalUriHandler.current
    // Recomputed from item.status on each recomposition, so the Archive/Unarchive label follows
    // the stored status; the assignments in the menu handler last only until the updated item
    // arrives.
    var isArchived = item.status == Status.ARCHIVED
    val context = LocalContext.current
    // The item waiting for confirmation; while it is non-null the dialog is shown, so deleting
    // takes two taps: the menu's Delete, then the dialog's Delete.
    var itemToDelete by remember { mutableStateOf<Item?>(null) }

    if (itemToDelete != null) {
        // Tapping outside or pressing back acts like Cancel and deletes nothing.
        Dialog(
            onDismissRequest = { itemToDelete = null }
        ) {
            Card {
                Column(
                    modifier = Modifier
                        .padding(15.dp)
                ) {
                    Text("Confirm delete?")
                    Row(
                        verticalAlignment = Alignment.Top
                    ) {
                        TextButton(onClick = { itemToDelete = null }) {
                            Text("Cancel")
                        }
                        // The pending item is cleared after deleteItem so the dialog closes.
                        TextButton(onClick = {
                            progressViewModel.deleteItem(itemToDelete!!)
                            itemToDelete = null
                        }) {
                            Text("Delete")
                        }
                    }
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
    // Clips the whole card, background image and gradient included, to rounded corners.
    Box(modifier = Modifier.clip(RoundedCornerShape(10.dp))) {

        Surface(color = MaterialTheme.colorScheme.surfaceContainer) {
        // The background image appears only when a path is stored; otherwise the surface color
        // alone shows.
        if (item.imagePath != null) {

            // Loaded from the local file, cropped to fill and drawn at 30% opacity so the text on
            // top stays readable; matchParentSize lets it take the card's size instead of setting
            // it.
            AsyncImage(
                model = File(item.imagePath),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                alpha = 0.3f,
                modifier = Modifier.matchParentSize()
            )

            // Gradient from transparent at the top to the theme background at 70% opacity at the
            // bottom, fading the image out behind the description and buttons.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                MaterialTheme.colorScheme.background.copy(alpha = 0.7f),
                            )
                        )
                    )
            )

        }

            // This row shares the Surface with the main column, so the menu button sits over the
            // content's top-right corner; the 50dp end padding on the title and description leaves
            // room for it.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.End,
                modifier = Modifier.fillMaxWidth()
            ) {
                Box(
                    modifier = Modifier
                        .padding(4.dp)
                ) {
                    IconButton(
                        onClick = { expanded = !expanded }
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.more_vert_24px),
                            contentDescription = "More",
                        )
                    }

                    DropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false }
                    ) {
                        DropdownMenuItem(
                            text = { Text("Edit") },
                            onClick = {
                                onEdit(item)
                                expanded = false
                            },
                        )
                        // Only marks the item; nothing is deleted until the confirmation dialog's
                        // Delete is pressed.
                        DropdownMenuItem(
                            text = { Text("Delete") },
                            onClick = {
                                itemToDelete = item
                                expanded = false
                            },
                        )
                        // Archive sets ARCHIVED. Unarchive sets IN_PROGRESS whatever the progress,
                        // and once the updated item comes back, the LaunchedEffect below can turn
                        // that into COMPLETED when progress equals total.
                        DropdownMenuItem(
                            text = {
                                Text(
                                    if (!isArchived) "Archive"
                                    else "Unarchive"
                                ) },
                            onClick = {
                                if (!isArchived) {
                                    // Each branch stores a copy of the item with only the status
                                    // changed, then closes the menu.
                                    progressViewModel.updateItem(item.copy(status = Status.ARCHIVED))
                                    isArchived = true
                                    expanded = false
                                }
                                else {
                                    progressViewModel.updateItem(item.copy(status = Status.IN_PROGRESS))
                                    isArchived = false
                                    expanded = false
                                }

                            },
                        )
                    }
                }
            }

            // Main Column
            Column (
                modifier = Modifier.padding(15.dp),
                horizontalAlignment = Alignment.Start
            ) {
                FlowRow() {
                    // One small chip per tag, wrapping onto new lines when the row is full; an
                    // empty tag list draws nothing, but the spacer below still applies.
                    item.tags.forEach { tag ->
                        Surface(
                            modifier = Modifier
                                .padding(end = 3.dp)
                                .clip(RoundedCornerShape(5.dp)),
                            color = MaterialTheme.colorScheme.primary,
                            contentColor = MaterialTheme.colorScheme.onPrimary
                        ) {
                            Row(
                                modifier = Modifier
                                    .padding(horizontal = 5.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.tag_24px),
                                    contentDescription = "Tag icon",
                                    modifier = Modifier.size(12.dp)
                                )
                                Text(text = tag,
                                    modifier = Modifier.padding(start = 5.dp),
                                    fontSize = 10.sp,
                                )
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = item.title,
                    fontSize = 16.sp,
                    modifier = Modifier
                        .padding(end=50.dp),
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.height(4.dp))

                val text = item.description
                // Matches an opening angle bracket, ASCII or full-width, then the shortest run
                // containing a dot, up to a closing bracket of either kind; '.' doesn't match line
                // breaks, so a link must sit on one line.
                val linkRegex = Regex("[<＜].*?\\..*?[>＞]")
                val startWithHttpsRegex = Regex("^https://")
                val annotatedLinkString: AnnotatedString = buildAnnotatedString {
                    // Index just past the previous match; the plain text between matches is copied
                    // from here.
                    var startRange = 0
                    var linkMatches = linkRegex.findAll(text)
                    // With no match the description is appended unchanged.
                    if (linkRegex.containsMatchIn(text)) {
                        linkMatches.forEach() {
                            // Drops the two bracket characters; the shown text and the opened
                            // address are both this inner part.
                            val link = it.value.drop(1).dropLast(1)
                            // Plain text between the end of the previous match and the start of
                            // this one.
                            append(text.substring(startRange, it.range.first))
                            withLink(
                                LinkAnnotation.Clickable(
                                    tag = "URL",
                                    linkInteractionListener = {
                                        if (startWithHttpsRegex.containsMatchIn(link))
                                            uriHandler.openUri(link)
                                        else
                                            uriHandler.openUri("https://$link")
                                    }
                                )
                            ) {
                                append(link)
                            }
                            // range.last is inclusive, so adding 1 moves past the closing bracket.
                            startRange = it.range.last + 1
                        }
                        // Whatever follows the last link.
                        append(text.substring(startRange))
                    } else {
                        append(text)
                    }
                }

                // Same 50dp end padding as the title, keeping the text clear of the menu button.
                Text(
                    text = annotatedLinkString,
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier
                        .padding(end = 50.dp)
                )
                if (total != null) {
                    // Share of total reached, used for both the label and the bar. Example:
                    // progress 3 of 12 gives 0.25, shown as "25 %" with a quarter-filled bar;
                    // toInt truncates, so 2 of 3 shows "66 %".
                    val progressFraction = (item.progress.toFloat() / total)
                    Spacer(modifier = Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${(progressFraction*100).toInt()} %", fontSize = 14.sp)
                        LinearProgressIndicator(
                            progress = { progressFraction },
                            modifier = Modifier
                                .padding(start = 5.dp)
                                .fillMaxWidth(),
                            trackColor = MaterialTheme.colorScheme.surfaceContainerHighest,
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                }
                Spacer(modifier = Modifier.height(10.dp))

            // Bottom Row (Launcher, buttons, etc)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceAround
            ) {
                // Launcher if exist
                if (item.packageName.length > 0) {
                    // Shown only when a package name is stored; a tap asks the package manager for
                    // that package's launch intent and starts it.
                    IconButton(
                        onClick = { val launchIntent =
                            context.packageManager.getLaunchIntentForPackage(item.packageName)
                            Log.d("Launch", "Intent = ${launchIntent}")
                            // No launch intent when the app is not installed
                            if (launchIntent != null) {
                                context.startActivity(launchIntent)
                            }
                        }
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.apps_24px),
                            contentDescription = "App shortcut",
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }

                // Buttons column (+,-)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    // Decrement stops at 0. It stores progress minus one through updateItem, and
                    // the count on screen changes only when the updated item comes back.
                    Button(
                        onClick = {
                            if (currentProgress > 0) {
                                currentProgress -= 1
                                progressViewModel.updateItem(item.copy(progress = currentProgress))
                            }
                        },
                        contentPadding = PaddingValues(0.dp),
                        modifier = Modifier
                            .width(50.dp)
                            .height(50.dp)
                    ) {
                        Icon(
                            painterResource(R.drawable.arrow_drop_down_24px),
                            contentDescription = "Decrement",
                            modifier = Modifier.size(50.dp)
                        )
                    }
                    // Shows item.progress, not currentProgress, so the number follows the stored
                    // value.
                    Text(
                        text = "${item.unit} ${item.progress} / ${totalDisplay}",
                        modifier = Modifier.padding(horizontal = 10.dp)
                            )
                    // Increment stops at total when one is set. Example: at 9 of 10, one tap
                    // stores 10, and later taps do nothing because currentProgress is already 10.
                    Button(
                        onClick = {
                            if (currentProgress < (total ?: Int.MAX_VALUE)) {
                                currentProgress += 1
                                progressViewModel.updateItem(item.copy(progress = currentProgress))
                            }
                        },
                        contentPadding = PaddingValues(0.dp),
                        modifier = Modifier
                            .width(50.dp)
                            .height(50.dp)
                    ) {
                        Icon(
                            painterResource(R.drawable.arrow_drop_up_24px),
                            contentDescription = "Increment",
                            modifier = Modifier.size(50.dp)
                        )
                    }
                }
            }
            }
        } // End of Surface
    } // End of Box
    }
    // Space below each card.
    Spacer(modifier = Modifier.height(10.dp))

    // Restarts whenever a different item is passed in, as happens after each update. Unless the
    // item is archived, it stores COMPLETED when progress equals total and IN_PROGRESS otherwise.
    // Example: with total 10, reaching 10 gives COMPLETED, and stepping back to 9 gives
    // IN_PROGRESS; a null total always gives IN_PROGRESS.
    LaunchedEffect(item) {
        if (!isArchived) {
            progressViewModel.updateItem(item.copy(
                status = if (total != null && currentProgress == total) {
                    Status.COMPLETED
                } else {
                    Status.IN_PROGRESS
                }
            ))
        }
    }
}
