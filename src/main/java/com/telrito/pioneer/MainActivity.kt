/*
 * Hosts the whole app in one Compose tree: it swaps the splash theme for the app theme, builds the
 * theme from a stored ThemeMode, and routes between home, settings, preferences, backup and about
 * with a NavHost. One ProgressViewModel, scoped to the activity, feeds its item list to the home
 * screen and serves the backup screen. The theme choice lives in Compose state here and is written
 * to the "settings" shared preferences whenever the preferences screen changes it.
 */
package com.telrito.pioneer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.telrito.pioneer.screens.HomeScreen
import com.telrito.pioneer.screens.settings.BackupScreen
import com.telrito.pioneer.screens.settings.PreferenceScreen
import com.telrito.pioneer.screens.settings.SettingsScreen
import com.telrito.pioneer.ui.theme.PioneerTheme
import com.telrito.pioneer.ui.theme.ThemeMode
import com.telrito.pioneer.viewmodel.ProgressViewModel

// The app's NavController, for destinations whose content is a shared lambda.
val LocalNavController = staticCompositionLocalOf<NavController> { error("No NavController") }

class MainActivity : ComponentActivity() {
    /**
     * Scoped to this activity, so it outlives configuration changes and every destination gets the
     * same instance.
     */
    private val progressViewModel: ProgressViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The manifest starts the activity in Splash_Theme; the app's theme replaces it here.
        setTheme(R.style.Theme_Pioneer)
        // setTheme comes before super.onCreate so the app theme is in place before any window
        // content is made.
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val preferences = getSharedPreferences("settings", MODE_PRIVATE)
        setContent {
            var themeMode by remember {
                // Read once for the life of this composition; with nothing stored the mode is
                // AUTO. The stored string must be a ThemeMode name, since valueOf is given it as
                // is.
                mutableStateOf(ThemeMode.valueOf(preferences.getString("theme_mode", null) ?: ThemeMode.AUTO.name))
            }
            val items by progressViewModel.items.collectAsState()
            PioneerTheme(themeMode) {
                val navController = rememberNavController()
                CompositionLocalProvider(LocalNavController provides navController) {
                    NavHost(navController, startDestination = "home") {
                        composable("home") {
                            HomeScreen(progressViewModel, items, navController, onListChange = progressViewModel::updateOrder)
                        }
                        composable("settings") { SettingsScreen(navController) }
                        composable("preferences") {
                            // Updating themeMode recomposes PioneerTheme at once; apply() then
                            // saves the name in the background for the next start.
                            PreferenceScreen(navController, { mode ->
                                themeMode = mode
                                preferences.edit().putString("theme_mode", mode.name).apply()
                            }, themeMode)
                        }
                        composable("backup") { BackupScreen(navController, progressViewModel) }
                        composable("about", content = MainActivityLambdas.aboutScreenLambda)
                    }
                }
            }
        }
    }
}
