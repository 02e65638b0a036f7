/*
 * Requests focus through focusRequester whenever the window's focused flag becomes true, including
 * at start if the window is already focused, and suspends until cancelled.
 */
package com.telrito.pioneer.screens

import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.WindowInfo

suspend fun collectWindowFocus(windowInfo: WindowInfo, focusRequester: FocusRequester) {
    FilteredFlow(snapshotFlow { windowInfo.isWindowFocused }).collect(
        FocusRequestCollector(focusRequester),
    )
}
