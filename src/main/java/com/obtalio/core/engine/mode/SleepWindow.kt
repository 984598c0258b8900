package com.obtalio.core.engine.mode

import com.obtalio.core.engine.time.TrueZones
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

/**
 * Daily wall-clock windows (bedtime, study), given as minutes of the day in a time zone.
 *
 *   - start == end is treated as *disabled*, not as a full 24 h day.
 *   - a start after the end wraps past midnight.
 *   - closing instants are computed on the zone's real rules, so DST gaps and overlaps
 *     are handled.
 */
object SleepWindow {

    /**
     * Whether [nowMs] falls inside the window. False when the window is switched off,
     * half-set, or zero-length.
     */
    fun isOpen(
        enabled: Boolean,
        startMin: Int?,
        endMin: Int?,
        nowMs: Long,
        zoneId: String,
    ): Boolean {
        if (!enabled) return false
        val s = startMin ?: return false
        val e = endMin ?: return false
        // Equal bounds never open. A 22:00–22:00 window stays shut all day rather than running 24
        // h.
        if (s == e) return false
        return contains(s, e, minuteOfDay(nowMs, zoneId))
    }

    /**
     * The epoch-ms instant at which the window running at [nowMs] closes, or null when no
     * window is running.
     */
    fun endsAtMs(
        enabled: Boolean,
        startMin: Int?,
        endMin: Int?,
        nowMs: Long,
        zoneId: String,
    ): Long? {
        if (!isOpen(enabled, startMin, endMin, nowMs, zoneId)) return null
        val e = endMin ?: return null
        return nextWallClockMs(nowMs, e, zoneId)
    }

    /**
     * The first instant strictly after [nowMs] at which the wall clock in [zoneId] reads
     * [minuteOfDay], looking at today and the next two days.
     *
     * Of a wall time that occurs twice (fall-back), the earliest instant after [nowMs]
     * wins; a wall time that does not exist (spring-forward gap) maps to the transition
     * instant.
     */
    internal fun nextWallClockMs(nowMs: Long, minuteOfDay: Int, zoneId: String): Long {
        // The zone is resolved once, at nowMs, and used for all three days checked.
        val zone = zoneOf(zoneId, nowMs)
        val rules = zone.rules
        val now = Instant.ofEpochMilli(nowMs).atZone(zone)
        val date = now.toLocalDate()
        // minuteOfDay must be 0..1439. For example, 1440 asks LocalTime for hour 24 and throws.
        val time = LocalTime.of(minuteOfDay / MINUTES_PER_HOUR, minuteOfDay % MINUTES_PER_HOUR)

        // Today's instance may already be past, and the next one can fall tomorrow or, across a
        // DST change, the day after. Three days covers both cases.
        for (offset in 0L..2L) {
            val wall = LocalDateTime.of(date.plusDays(offset), time)
            val validOffsets = rules.getValidOffsets(wall)
            val candidates = if (validOffsets.isEmpty()) {
                // A wall time that falls in a spring-forward gap has no valid offset, so the
                // transition instant is used instead. For example, a 02:30 end on a night when
                // clocks jump from 02:00 to 03:00 closes at the jump.
                listOf(rules.getTransition(wall).instant.toEpochMilli())
            } else {
                // A fall-back overlap yields two offsets. Sorting puts the earlier instant first,
                // so the earliest one after nowMs wins.
                validOffsets.map { wall.toInstant(it).toEpochMilli() }.sorted()
            }
            // This must be strictly after nowMs, so an instant equal to now moves on to the next
            // day.
            val future = candidates.firstOrNull { it > nowMs }
            if (future != null) return future
        }
        // Unreachable for a real zone (every day has future instances within two days);
        // a constant horizon makes it total rather than throwing on pathological data.
        return nowMs + 24L * 60L * 60_000L
    }

    /** Minute-of-day for [nowMs] as read on the wall clock in [zoneId]. */
    fun minuteOfDay(nowMs: Long, zoneId: String): Int {
        val local = Instant.ofEpochMilli(nowMs).atZone(zoneOf(zoneId, nowMs)).toLocalTime()
        // Seconds are dropped, so 22:59:59 reads as minute 1379.
        return local.hour * MINUTES_PER_HOUR + local.minute
    }

    /** Resolved through [TrueZones]; the system default zone if that fails. */
    internal fun zoneOf(zoneId: String, atMs: Long): ZoneId =
        try {
            // Any failure to resolve the zone falls back to the device's default zone.
            TrueZones.resolve(zoneId, atMs)
        } catch (e: Exception) {
            ZoneId.systemDefault()
        }

    /**
     * The start is inclusive and the end exclusive. With start 1320 (22:00) and end 420 (07:00),
     * the window wraps: 1410 and 419 are open, while 420 and 1319 are closed.
     */
    fun contains(startMin: Int, endMin: Int, minuteOfDay: Int): Boolean =
        if (startMin <= endMin) minuteOfDay in startMin until endMin
        else minuteOfDay >= startMin || minuteOfDay < endMin

    const val MINUTES_PER_DAY: Int = 24 * 60
    private const val MINUTES_PER_HOUR = 60
}
