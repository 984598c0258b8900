package com.obtalio.core.engine.limit

/**
 * One usage event row: the package, its event type and the event time.
 */
data class UsageEventRow(
    val packageName: String,
    val eventType: Int,
    val timestampMs: Long,
)
