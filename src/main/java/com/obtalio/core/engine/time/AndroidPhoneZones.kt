package com.obtalio.core.engine.time

import java.util.TimeZone

/**
 * The real phone: [PhoneZones] backed by the platform's tz database.
 */
object AndroidPhoneZones : PhoneZones {

    private const val MS_PER_SECOND = 1000

    private val known: Set<String> by lazy { TimeZone.getAvailableIDs().toHashSet() }

    override fun offsetSeconds(zoneId: String, atMs: Long): Int? {
        // getTimeZone falls back to GMT for ids it doesn't know, so unknown ids are rejected
        // first.
        if (zoneId !in known) return null
        // Offset includes daylight saving at atMs, in milliseconds: 3600000 becomes 3600.
        return TimeZone.getTimeZone(zoneId).getOffset(atMs) / MS_PER_SECOND
    }

    override fun idsWithOffset(offsetSeconds: Int, atMs: Long): List<String> =
        known.filter { TimeZone.getTimeZone(it).getOffset(atMs) / MS_PER_SECOND == offsetSeconds }

    override fun regionOf(zoneId: String): String? = try {
        android.icu.util.TimeZone.getRegion(zoneId)
    } catch (e: Exception) {
        // An id the platform won't resolve to a region — the caller reads "unknown".
        null
    }
}
