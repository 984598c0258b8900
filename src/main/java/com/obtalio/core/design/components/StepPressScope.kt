package com.obtalio.core.design.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.State
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Runs the step loop for exactly the duration of the pointer press. */
internal suspend fun PressGestureScope.stepUntilRelease(step: State<() -> Unit>) {
    coroutineScope {
        val job = launch { repeatingStep(step) }
        // Suspends until the press ends or is cancelled, while the step loop keeps firing.
        tryAwaitRelease()
        // Without this cancel, coroutineScope would wait forever on the endless step loop.
        job.cancel()
    }
}
