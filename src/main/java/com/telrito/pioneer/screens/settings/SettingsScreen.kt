/*
 * Shows the settings menu: a back button that pops to the previous screen and three rows that
 * navigate to the preferences, backup and about routes. Each row is built by SettingsEntry, which
 * makes the whole row the click target.
 */
package com.telrito.pioneer.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.telrito.pioneer.R

@Composable
fun SettingsScreen(navController: NavController) {
    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.statusBarsPadding().fillMaxSize(), Arrangement.Top, Alignment.Start) {
            Row(Modifier.padding(20.dp), Arrangement.Start, Alignment.CenterVertically) {
                // Pops rather than navigating to home, so home is not pushed onto the back stack a
                // second time.
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(painterResource(R.drawable.arrow_back_24px), contentDescription = "Back")
                }
                Text("Settings", Modifier.padding(start = 5.dp), fontSize = 24.sp)
            }
            // These route strings must match the routes registered in MainActivity's NavHost;
            // navigate throws for an unknown route.
            SettingsEntry(R.drawable.preference_24px, "Preferences") { navController.navigate("preferences") }
            SettingsEntry(R.drawable.backup_24px, "Backup") { navController.navigate("backup") }
            SettingsEntry(R.drawable.info_24px, "About") { navController.navigate("about") }
        }
    }
}

@Composable
private fun SettingsEntry(icon: Int, label: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(30.dp, 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No content description, since the label next to it already names the row.
        Icon(painterResource(icon), contentDescription = null)
        Text(label, Modifier.padding(start = 15.dp), fontSize = 15.sp)
    }
}
