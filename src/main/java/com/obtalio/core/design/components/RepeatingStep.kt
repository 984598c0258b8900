package com.obtalio.core.design.components

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Held spin-button behaviour: fire now, pause, then repeat with
 * accelerating cadence.
 */
internal suspend fun CoroutineScope.repeatingStep(step: State<() -> Unit>) {
    step.value()
    delay(450L)
    // Each repeat waits 12% less than the last, floored at 25 ms: 140, 123, 108, 95 … 25.
    var interval = 140L
    while (isActive) {
        step.value()
        delay(interval)
        interval = (interval * 0.88)
            .toLong()
            .coerceAtLeast(25L)
    }
}
