package com.obtalio.core.design

import androidx.compose.animation.core.CubicBezierEasing

/**
 * Motion timings in milliseconds: 100 quick, 200 short, 320 medium, 480 long,
 * 900 reveal.
 */
object Motion {
    /** Brand rise curve — eases up and settles. */
    val rise = CubicBezierEasing(0.22f, 1f, 0.36f, 1f)

    /**
     * A zero-length duration, in milliseconds like every other constant here.
     */
    const val NONE = 0
    const val QUICK = 100
    const val SHORT = 200
    const val MEDIUM = 320
    const val LONG = 480

    /** Tab tint transition. */
    const val TAB_TINT = 220

    /** 1 s tick; 4.2 s glow breath. */
    const val TICK = 1000
    /**
     * One glow cycle lasts 4.2 ticks: 4200 / 1000.
     */
    const val GLOW_BREATH = 4200

    /** Seal sweep + reveal. */
    const val SEAL_SWEEP = 1400
    const val REVEAL = 900

    /** Hold duration. */
    const val HOLD = 1200

    /** Breath duration. */
    const val BREATH = 8000

    /** Toast linger. */
    const val TOAST = 2000
}
