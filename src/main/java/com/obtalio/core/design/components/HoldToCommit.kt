package com.obtalio.core.design.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

/**
 * Fills the hold progress to 1 over 1.2 s at a linear pace.
 */
internal suspend fun holdProgress(progress: Animatable<Float, AnimationVector1D>) =
    progress.animateTo(1f, tween(1_200, easing = LinearEasing))

/**
 * Marks the button pressed until the pointer is released or the press is cancelled.
 */
internal suspend fun PressGestureScope.awaitHoldPress(pressed: MutableState<Boolean>) {
    pressed.value = true
    // Returns false on cancel rather than throwing, so the reset below runs after both release and
    // cancel. Its result is ignored.
    tryAwaitRelease()
    pressed.value = false
}
