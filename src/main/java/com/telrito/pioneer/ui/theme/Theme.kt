/*
 * Picks a light or dark Material color scheme from a ThemeMode and the system setting, taking the
 * primary and secondary colors from app resources.
 */
package com.telrito.pioneer.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.telrito.pioneer.R

/**
 * MainActivity stores these names and reads them back with valueOf, so renaming a constant changes
 * which stored values match.
 */
enum class ThemeMode { AUTO, LIGHT, DARK }

/**
 * AUTO follows the system's dark setting; LIGHT and DARK force it.
 */
@Composable
fun PioneerTheme(themeMode: ThemeMode, content: @Composable () -> Unit) {
    val dark = when (themeMode) {
        ThemeMode.AUTO -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    val colorScheme = if (dark) {
        darkColorScheme(primary = colorResource(R.color.purple_200), secondary = colorResource(R.color.teal_200))
    } else {
        lightColorScheme(primary = colorResource(R.color.purple_500), secondary = colorResource(R.color.teal_700))
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
