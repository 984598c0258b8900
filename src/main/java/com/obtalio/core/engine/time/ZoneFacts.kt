package com.obtalio.core.engine.time

/**
 * Everything the decider needs to know, sampled once.
 */
data class ZoneFacts(
    val locked: Boolean,
    val nowMs: Long,
    val systemZoneId: String,
    val held: HeldSubstitute?,
    val networkCountry: String?,
    /** Whether automatic zone detection is currently on. */
    val autoZoneOn: Boolean,
)
