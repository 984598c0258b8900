package com.obtalio.core.engine.time

/**
 * The phone's own answers about zones: which zones stand at a given offset, what offset a zone
 * stands at, which region a zone belongs to.
 */
interface PhoneZones {
    /** Every zone the phone knows at that offset at the given instant. */
    fun idsWithOffset(offsetSeconds: Int, atMs: Long): List<String>

    /** The offset a zone stands at at the given instant, or `null` when the phone does not know it. */
    fun offsetSeconds(zoneId: String, atMs: Long): Int?

    /** The region a zone belongs to, or `null` when the phone cannot tell. */
    fun regionOf(zoneId: String): String?
}
