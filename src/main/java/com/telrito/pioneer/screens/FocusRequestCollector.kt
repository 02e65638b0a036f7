/*
 * Calls requestFocus on every emission and ignores the value, so filtering upstream decides when
 * focus is requested.
 */
package com.telrito.pioneer.screens

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.flow.FlowCollector

class FocusRequestCollector(private val focusRequester: FocusRequester) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        focusRequester.requestFocus()
    }
}
