package com.obtalio.core.design.components

/** One figure of a [StatStrip]: the [value] over its [label]; [alert] flags it in the danger colour. */
data class StatItem(val value: String, val label: String, val alert: Boolean = false)
