/*
 * Builds the Preferences settings screen, with a back button, a "Theme" heading and a clickable
 * row that shows the current app theme and opens a menu offering AUTO, LIGHT and DARK. The theme
 * is not held here: the caller passes the current themeMode in and receives choices through
 * onThemeModeChange, so the label changes only after the caller recomposes with the new value. The
 * only local state is whether the menu is open.
 */
package com.telrito.pioneer.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.telrito.pioneer.R
import com.telrito.pioneer.ui.theme.ThemeMode

/**
 * Stateless with respect to the theme, so the same screen can be driven by whatever store the
 * caller keeps the ThemeMode in.
 */
@Composable
fun PreferenceScreen(
    navController: NavController,
    onThemeModeChange: (ThemeMode) -> Unit,
    themeMode: ThemeMode
) {
    // Held with remember, so it survives recomposition but resets to closed if the composition is
    // recreated, for example after a configuration change.
    var expanded by remember { mutableStateOf(false)}
    Surface(
        modifier = Modifier.fillMaxSize()
    ) {
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Pops the back stack, so this screen closes and the user returns to whichever
                // destination opened it.
                IconButton(
                    onClick = {
                        navController.popBackStack()
                    }
                ) {
                    Icon(painterResource(R.drawable.arrow_back_24px), contentDescription = "Back")
                }
                Text(
                    "Preferences",
                    modifier = Modifier.padding(start = 5.dp),
                    fontSize = 24.sp
                )
            }
            Text(
                "Theme",
                modifier = Modifier
                    .offset(x = 30.dp, y =  0.dp),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
            // The clickable Surface is both the tap target that toggles the menu and the parent
            // the DropdownMenu anchors to, so tapping the row again while open closes it.
            Surface(
                modifier = Modifier
                    .clickable(onClick = {
                        expanded = !expanded
                    })
            ) {
                // The menu closes on an outside tap or back press through onDismissRequest, and
                // its offset of -30 dp shifts it left relative to its default anchored position.
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    offset = DpOffset(x = -(30.dp), y = 0.dp)
                ) {
                    // Each item reports its mode through the callback and then closes the menu
                    // itself, because selecting an item does not change expanded on its own.
                    DropdownMenuItem(
                        text = { },
                        onClick = {
                            onThemeModeChange(ThemeMode.AUTO)
                            expanded = false
                        }
                    )
                    DropdownMenuItem(
                        text = { },
                        onClick = {
                            onThemeModeChange(ThemeMode.LIGHT)
                            expanded = false
                        }
                    )
                    DropdownMenuItem(
                        text = { },
                        onClick = {
                            onThemeModeChange(ThemeMode.DARK)
                            expanded = false
                        }
                    )
                }
                // fillMaxWidth makes the whole screen width part of the clickable row, not just
                // the text.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            vertical = 15.dp
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "App theme",
                        modifier = Modifier.offset(x = 30.dp, y =  0.dp),
                        fontSize = 18.sp
                    )
                    // Maps the passed-in mode to a label: AUTO gives "Auto", DARK gives "Dark",
                    // and any other value, such as LIGHT, falls through to "Light".
                    Text(
                        if (themeMode == ThemeMode.AUTO) "Auto"
                        else if (themeMode == ThemeMode.DARK) "Dark"
                        else "Light",
                        modifier = Modifier.offset(x = 30.dp, y =  0.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}
