package com.obtalio.core.design.components

import androidx.compose.ui.MotionDurationScale

/** Échelle de durée 1 : garde les animations en aval en temps réel. */
internal object RealTimeHold : MotionDurationScale {
    /**
     * 1 leaves durations unchanged, so animations inside this scope run in real time.
     */
    override val scaleFactor: Float = 1f
}
