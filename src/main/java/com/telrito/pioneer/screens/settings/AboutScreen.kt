/*
 * Shows a full-screen About page with a back button and three tappable text rows that open web
 * pages through the platform's URI handler. The back button pops the navigation stack of the given
 * controller. Each click lambda is wrapped in remember, keyed on the object it uses, so
 * recomposition reuses the same lambda while that key is unchanged.
 */
package com.telrito.pioneer.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

@Composable
fun AboutScreen(
    navController: NavController
) {
    // The handler is read here during composition because the current value of a CompositionLocal
    // can only be read in composable code, not inside the plain click lambdas below.
    val uriHandle = LocalUriHandler.current
    Surface(Modifier.fillMaxSize()) {
        // statusBarsPadding keeps the header clear of the status bar when content is drawn edge to
        // edge.
        Column(Modifier.statusBarsPadding().fillMaxSize(), Arrangement.Top, Alignment.Start) {
            //Header
            Row(Modifier.padding(20.dp), Arrangement.Start, Alignment.CenterVertically) {
                //Header content
                val onClick = remember(navController) { {navController.popBackStack(); Unit} }
                // Appending Unit discards the Boolean from popBackStack so the lambda fits the ()
                // -> Unit type that IconButton expects.
                IconButton(onClick, content = {
                    Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Return")
                })
                Text("About", Modifier.padding(start = 5.dp), fontSize = 24.sp)
            }
            //Info Label
            Text(
                "App Information",
                modifier = Modifier.offset(30.dp),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
            //Options
            Surface(Modifier.clickable(onClick = remember(uriHandle) {
                { uriHandle.openUri("https://github.com/example-dev"); Unit }
            })) {
                // The row has no padding, so the clickable area is only as large as this text.
                Text("My developer profile on Github")
            }
            Surface(Modifier.clickable(onClick = remember(uriHandle) {
                { uriHandle.openUri("https://github.com/example-dev/Pioneer"); Unit }
            })) {
                Text("Pioneer's repo")
            }
            Surface(Modifier.clickable(onClick = remember(uriHandle) {
                { uriHandle.openUri("https://github.com/example-dev/Pioneer/releases"); Unit }
            })) {
                Text("Latest release")
            }
        }
    }
}
