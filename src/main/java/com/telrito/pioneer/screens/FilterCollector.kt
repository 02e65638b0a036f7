/*
 * Passes only true values on to the wrapped collector and silently drops false ones.
 */
package com.telrito.pioneer.screens

import kotlinx.coroutines.flow.FlowCollector

class FilterCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) collector.emit(value)
    }
}
