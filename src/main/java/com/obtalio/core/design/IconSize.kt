/*
 * Holds fixed icon sizes as Dp values, rising from 16dp up to 64dp.
 */
package com.obtalio.core.design

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Icon sizes. */
object IconSize {
    val small: Dp = 16.dp
    val inline: Dp = 20.dp
    val standard: Dp = 24.dp
    val badge: Dp = 44.dp
    val emptyBadge: Dp = 64.dp
}
