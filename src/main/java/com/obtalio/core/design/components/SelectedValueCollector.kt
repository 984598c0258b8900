package com.obtalio.core.design.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * Whenever the collected flow reports `false`, publishes the value at the first visible row
 * (clamped to the list) unless it is already the latest selection.
 */
private class SelectedValueCollector<T>(
    private val state: LazyListState,
    private val values: List<Int>,
    private val latestSelected: State<Int>,
    private val latestOnSelected: State<(Int) -> Unit>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            // The clamped index maps rows past the end to the last value. The values list must not
            // be empty, or coerceIn throws.
            val sel = values[state.firstVisibleItemIndex.coerceIn(values.indices)]
            if (sel != latestSelected.value) latestOnSelected.value(sel)
        }
    }
}
