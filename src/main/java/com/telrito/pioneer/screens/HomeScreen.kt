package com.telrito.pioneer.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.telrito.pioneer.R

/**
 * Labels are stored as composable lambdas so they can be passed directly as slot content.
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
 * Tapping only sets showDialog to true. The 80 dp button holds addIcon at 40 dp.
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
 * The LazyItemScope receiver lets this be passed straight to a lazy list as item content. Its 100
 * dp height is more than the 80 dp of addFab.
 */
val bottomSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(100.dp)) }
