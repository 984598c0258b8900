@file:JvmName("MotionKt")

package com.obtalio.core.design

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Local flag for the "Reduce Motion" preference. Default is `false`.
 */
val LocalReduceMotion: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }
