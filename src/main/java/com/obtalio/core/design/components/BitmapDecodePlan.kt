/*
 * The result of bitmapDecodePlan is either a power-of-two sample size to decode at, or a refusal
 * to decode the source at all.
 */
package com.obtalio.core.design.components

sealed interface BitmapDecodePlan {
    data class Sample(val inSampleSize: Int) : BitmapDecodePlan
    data object Refuse : BitmapDecodePlan
}
