package com.obtalio.core.engine.time

/**
 * A substitute zone being held: the real zone, the substitute standing in for it, the network
 * country it was chosen under, and whether automatic zone was on before.
 */
data class HeldSubstitute(
    val realZoneId: String,
    val substituteId: String,
    val networkCountry: String?,
    val autoZoneWasOn: Boolean,
)
