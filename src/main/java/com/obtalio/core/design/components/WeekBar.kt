package com.obtalio.core.design.components

/**
 * One bar of the week chart: a short [label] and a [fraction] for the bar's height.
 *
 * [description] is an optional screen-reader reading for the bar; null when the caller has none.
 */
data class WeekBar(val label: String, val fraction: Float, val description: String? = null)
