/*
 * Shows the caller's items for one status at a time, optionally narrowed to one tag, with a side
 * drawer that picks the status. The progress list is filtered by selectedTag and then split by
 * status, and displayedList is the one slice that the LazyColumn draws and that the drag callback
 * indexes into. A finished drag builds a reordered copy of the full list and hands it to
 * onListChange, while adding and editing go through dialogs that call addItem or updateItem on the
 * view model. The add dialog is driven by the top-level showDialog flag that addFab sets.
 */
package com.telrito.pioneer.screens

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.telrito.pioneer.R
import com.telrito.pioneer.Status
import com.telrito.pioneer.component.ProgressCard
import com.telrito.pioneer.data.Item
import com.telrito.pioneer.viewmodel.ProgressViewModel
import kotlinx.coroutines.launch
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * The label lambdas sit at top level so the drawer items can pass them straight in as slot
 * content; each one renders fixed text.
 */
val inProgressLabel: @Composable () -> Unit = { Text("In Progress") }

val completedLabel: @Composable () -> Unit = { Text("Completed") }

val archivedLabel: @Composable () -> Unit = { Text("Archived") }

val addIcon: @Composable () -> Unit = {
    Icon(
        painterResource(R.drawable.sharp_add_24),
        "Add",
        modifier = Modifier.size(40.dp)
    )
}

/**
 * This state is not remembered, so it is not tied to one composition. addFab writes it, HomeScreen
 * reads it, and it keeps its last value across recompositions.
 */
var showDialog by mutableStateOf(false)

/**
 * Setting showDialog is what makes HomeScreen compose the add InputDialog on its next
 * recomposition.
 */
val addFab: @Composable () -> Unit = {
    FloatingActionButton(
        onClick = { showDialog = true },
        modifier = Modifier.size(80.dp),
        containerColor = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
        content = addIcon,
    )
}

val menuIcon: @Composable () -> Unit = {
    Icon(
        painterResource(R.drawable.baseline_menu_24),
        "menu",
    )
}

val settingsIcon: @Composable () -> Unit = {
    Icon(
        painterResource(R.drawable.settings_24px),
        "Settings",
    )
}

val filterIcon: @Composable () -> Unit = {
    Icon(
       painterResource(R.drawable.filter_alt_24px),
        "Show filter by tags",
    )
}

/**
 * It is typed as a LazyItemScope extension so it can be passed directly as item(content = ...).
 */
val bottomSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(100.dp)) }

@Composable
fun HomeScreen(
    progressViewModel: ProgressViewModel, progress: List<Item>, navController: NavController, onListChange:(List<Item>)->Unit
) {
    // drawerState.open() is a suspend call, so the menu button launches it in this composition's
    // coroutine scope.
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // selectedItem and isEditing together decide whether the edit dialog shows. selectedItem keeps
    // the last tapped item after isEditing is reset.
    val selectedItem = remember { mutableStateOf<Item?>(null) }
    // A null value means no tag filter.
    val selectedTag = remember { mutableStateOf<String?>(null) }
    var isEditing by remember { mutableStateOf(false) }

    // With no tag selected, every item passes; with "work" selected, only items whose tags contain
    // "work" remain. The tag filter runs before the status split, so it narrows all three lists.
    val filtered = progress.filter { item ->
        selectedTag.value?.let { tag -> item.tags.contains(tag) } ?: true
    }

    val inProgress = filtered.filter { it.status == Status.IN_PROGRESS }
    val completed = filtered.filter { it.status == Status.COMPLETED }
    val archived = filtered.filter { it.status == Status.ARCHIVED }

    val showTags = remember{mutableStateOf(false)}
    // Starts at IN_PROGRESS. Any status other than COMPLETED or ARCHIVED falls to inProgress
    // through the else branch.
    val status = remember{mutableStateOf(Status.IN_PROGRESS)}
    // The same list state is given to the LazyColumn and the reorderable state, so drag positions
    // refer to the rows actually drawn.
    val lazyListState = rememberLazyListState()
    val displayedList = when (status.value) {
        Status.COMPLETED -> completed
        Status.ARCHIVED -> archived
        else -> inProgress
    }

    // Positions refer to the filtered list; the move is applied to the full list by item id.
    val reOrderableState = rememberReorderableLazyListState(lazyListState) { from, to ->
        val newList = progress.toMutableList()
        // from.index and to.index are row positions in displayedList and are turned into ids here,
        // because positions in the full list differ whenever a filter hides items.
        val fromId = displayedList[from.index].id
        val toId = displayedList[to.index].id

        // Example: progress [A,B,C,D] shown as [A,C]. Dragging A onto C gives fromIndex 0 and
        // toIndex 2. Removing A leaves [B,C,D], and inserting at 2 gives [B,C,A,D], so the hidden
        // B keeps its place.
        val fromIndex = newList.indexOfFirst { it.id == fromId }
        val toIndex = newList.indexOfFirst { it.id == toId }

        // toIndex is taken before the removal. Moving D onto A in [A,B,C,D] gives fromIndex 3 and
        // toIndex 0: removal leaves [A,B,C] and insertion gives [D,A,B,C].
        val movedItem = newList.removeAt(fromIndex)
        newList.add(toIndex, movedItem)
        // The screen never changes progress itself, so the new order only appears once the caller
        // passes the updated list back in.
        onListChange(newList)
    }

    if (showDialog){
        // Both the confirm and dismiss callbacks clear showDialog, which removes the dialog from
        // composition. allItems receives the unfiltered list.
        InputDialog(
            null,
            {newItem -> progressViewModel.addItem(newItem)
                showDialog = false

            },
            { showDialog = false },
            allItems = progress
        )
    }


    ModalNavigationDrawer(
        drawerContent = {
            ModalDrawerSheet {
                // Each drawer entry only sets status, and its highlight follows status.
                NavigationDrawerItem(
                    label = inProgressLabel,
                    selected = status.value == Status.IN_PROGRESS,
                    onClick = {status.value = Status.IN_PROGRESS}
                )
                NavigationDrawerItem(
                    label = completedLabel,
                    selected = status.value == Status.COMPLETED,
                    onClick = {status.value = Status.COMPLETED}
                )
                NavigationDrawerItem(
                    label = archivedLabel,
                    selected = status.value == Status.ARCHIVED,
                    onClick = {status.value = Status.ARCHIVED}
                )
            }
        },
        drawerState = drawerState
    ) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            floatingActionButton = addFab
        ) { innerPadding ->
            Column(
                modifier = Modifier.padding(innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 5.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    IconButton(
                        onClick = { scope.launch { drawerState.open() } },
                        content = menuIcon
                    )


                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    )
                    {
                        // The "settings" route must match a destination registered on
                        // navController.
                        IconButton(
                            onClick = { navController.navigate(route = "settings") },
                            content = settingsIcon
                        )

                        // Hiding the tag row leaves any selected tag still applied to the list.
                        IconButton(
                            onClick = { showTags.value = !showTags.value },
                            content = filterIcon
                        )
                    }
                }

                if (showTags.value) {
                    // Tags are gathered from the full progress list, so chips appear even for tags
                    // that no visible item carries. eachCount keeps keys in first-seen order, and
                    // only the keys are used.
                    val allTags = progress.flatMap { it.tags }.groupingBy { it }.eachCount()
                    LazyRow {
                        // All chips sit inside a single LazyRow item, so the row scrolls but the
                        // chips are composed together.
                        item{
                            if (allTags.isEmpty()) {
                                // Clicking the selected chip again sets selectedTag back to null
                                // and removes the filter.
                                Text("No tags to show")
                            } else {
                                allTags.keys.forEach { tag ->
                                    FilterChip(
                                        selected = selectedTag.value == tag,
                                        onClick = {
                                            selectedTag.value =
                                                if (selectedTag.value == tag) null else tag
                                        },
                                        label = { Text(tag) },
                                        modifier = Modifier.padding(horizontal = 5.dp)
                                    )
                                }
                            }
                        }

                    }
                }



                LazyColumn(state = lazyListState)
                {
                    // Rows are keyed by id so the list and the reorderable state can follow items
                    // as they move. Ids must be unique within displayedList, because LazyColumn
                    // rejects duplicate keys.
                    items(
                        count = displayedList.size,
                        key = {index -> displayedList[index].id}
                    ){
                        index ->  val item = displayedList[index]
                        // This key must equal the row key above for the drag to map onto the right
                        // row.
                        ReorderableItem(
                            state = reOrderableState,
                            key = item.id
                        ) {
                            isDragging ->
                            val elevation by animateDpAsState(if (isDragging) 4.dp else 0.dp)

                            Surface(
                                modifier = Modifier.longPressDraggableHandle(),
                                shadowElevation = elevation,

                            ) {
                                // onEdit sets both of the states that gate the edit dialog below.
                                ProgressCard(
                                    item = item,
                                    onEdit = {
                                        selectedItem.value = item
                                        isEditing = true},
                                    progressViewModel = progressViewModel
                                )
                            }
                        }
                    }
                    // Adds 100dp of empty space after the last card, so the 80dp addFab does not
                    // cover it. This row is not part of displayedList.
                    item(content = bottomSpacer)
                }

                // Confirm and dismiss both reset isEditing only, which hides the dialog while
                // selectedItem keeps its value.
                if (isEditing && selectedItem.value != null) {
                    selectedItem.value?.let { item ->
                        InputDialog(
                            initialItem = item,
                            onConfirm = { newItem ->
                                progressViewModel.updateItem(newItem)
                                isEditing = false
                            },
                            onDismiss = { isEditing= false },
                            allItems = progress
                        )
                    }
                }

            }
        }
    }
}
