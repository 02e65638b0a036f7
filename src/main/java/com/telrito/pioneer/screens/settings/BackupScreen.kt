/*
 * Renders a backup settings screen that uses the system document picker to save the user's data to
 * a CSV file they choose, or restore it from a file they pick. Two activity-result launchers are
 * registered once per composition. Tapping the Export or Import row launches one of them. When the
 * picker returns a URI, the callback passes it with the context to ProgressViewModel, which does
 * the file work; a cancelled picker returns null and nothing is called. The back arrow pops the
 * navigation stack.
 */
package com.telrito.pioneer.screens.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme.colorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.telrito.pioneer.viewmodel.ProgressViewModel

@Composable
fun BackupScreen(navController: NavController, progressViewModel: ProgressViewModel) {
    // Read here during composition because the launcher callbacks run later, outside composition,
    // where LocalContext cannot be read.
    val context = LocalContext.current

    // CreateDocument takes the suggested file name as its launch input and returns the new
    // document's URI, or null if the user backs out.
    val exportLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("text/csv")
    ) { uri ->
        uri?.let {
            progressViewModel.exportToUri(context, it)
        }
    }

    val importLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let {
            progressViewModel.importFromCSV(context, it)
        }
    }

    Surface(modifier = Modifier.fillMaxSize()){
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxSize()
        ){
            Row (
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(20.dp)
            ){
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(
                        Icons.Default.ArrowBack,
                        contentDescription = "Back to settings",
                    )
                }
                Text(
                    "Backup",
                    fontSize = 24.sp,
                    modifier = Modifier.padding(start = 5.dp)
                )
            }
            // offset moves the heading 30dp right when drawn without changing the space it takes
            // in the Column, lining it up with the 30dp side padding of the rows below.
            Text(
                text = "Manual Backup",
                color = colorScheme.primary,
                modifier = Modifier.offset(x = 30.dp),
                fontWeight = FontWeight.Bold
            )

            Surface(modifier = Modifier.clickable {
                // The string is only the default name shown in the save dialog, which the user may
                // change.
                exportLauncher.launch("pioneer_export.csv")
            }) {
                Column(
                    modifier = Modifier.padding(30.dp, 0.dp, 30.dp, 0.dp)
                ) {
                    Text(text = "Export", fontSize = 15.sp)
                    Text(
                        text = "Save all projects & stats to a CSV.",
                        color = colorScheme.onSurface.copy(alpha = 0.7f),
                        fontSize = 12.sp
                    )
                }
            }
            Surface(
                modifier = Modifier.clickable {
                // Launching from the click handler, not during composition, keeps the picker from
                // reopening on every recomposition.
                importLauncher.launch(arrayOf("*/*")) // Open the file picker
                },
            ) {
                Column(
                    modifier = Modifier.padding(30.dp, 0.dp, 30.dp, 0.dp)
                ) {
                    Text(text = "Import", fontSize = 15.sp)
                    Text(
                        text = "Open a CSV to restore your data.",
                        color = colorScheme.onSurface.copy(alpha = 0.7f),
                        fontSize = 12.sp
                    )
                }
            }
            // The warning uses the theme's error color and the same 30dp offset as the heading
            // above.
            Text("\u26a0 Images are not included in .csv backups",
                color = colorScheme.error,
                fontSize = 14.sp,
                modifier = Modifier
                    .offset(x = 30.dp)
                    .padding(0.dp, 15.dp, 0.dp, 15.dp)
                    )
        }
    }
}
