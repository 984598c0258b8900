package com.obtalio.core.engine.mode

/**
 * Everything DPM needs to put one kiosk in place. Kept as a value type so it can be
 * compared (and replayed against DPM idempotently) without touching the device.
 */
data class KioskSpec(
    val kiosk: Kiosk,
    val alias: String,
    val lockTaskPackages: Set<String>,
    val features: Int,
)
