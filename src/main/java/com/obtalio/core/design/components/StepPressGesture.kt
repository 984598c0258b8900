package com.obtalio.core.design.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

/** Press-and-hold entry point for [stepUntilRelease] on pointer events. */
internal suspend fun PressGestureScope.onPressStep(offset: Offset, step: State<() -> Unit>) {
    // Returns only after release, so the gesture detector waits through the whole hold.
    stepUntilRelease(step)
}
