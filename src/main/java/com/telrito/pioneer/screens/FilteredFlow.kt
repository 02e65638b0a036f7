/*
 * Wraps a Boolean flow so that collectors see only its true emissions, by routing each value
 * through FilterCollector.
 */
package com.telrito.pioneer.screens

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredFlow(private val flow: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(FilterCollector(collector))
    }
}
