/*
 * Supplies the about screen's navigation destination content, passing it the navigation controller
 * read from the composition local.
 */
package com.telrito.pioneer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.telrito.pioneer.screens.settings.AboutScreen

/**
 * The lambda is stored once as an object field, so every use shares the same instance.
 */
object MainActivityLambdas {
    // Content of the about screen's navigation destination
    internal val aboutScreenLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AboutScreen(LocalNavController.current)
    }
}
