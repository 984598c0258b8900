package com.obtalio.core.design.components

/** Largest source edge, in pixels, that is decoded at all. */
const val BITMAP_MAX_SOURCE_PX = 4096

/**
 * Chooses the largest power-of-two sample that keeps both decoded edges at least
 * [targetPx]. Empty sources and sources over [BITMAP_MAX_SOURCE_PX] are refused;
 * a non-positive target decodes at full size.
 */
fun bitmapDecodePlan(
    width: Int,
    height: Int,
    targetPx: Int,
): BitmapDecodePlan {
    if (
        width <= 0 ||
        height <= 0 ||
        width > BITMAP_MAX_SOURCE_PX ||
        height > BITMAP_MAX_SOURCE_PX
    ) {
        return BitmapDecodePlan.Refuse
    }
    if (targetPx <= 0) return BitmapDecodePlan.Sample(1)

    var sample = 1
    // Doubles only while the next sample still leaves both edges at least targetPx. For example,
    // 1000×800 with target 200 gives 4, decoding at 250×200.
    while (width / (sample * 2) >= targetPx &&
        height / (sample * 2) >= targetPx
    ) {
        sample *= 2
    }
    return BitmapDecodePlan.Sample(sample)
}
