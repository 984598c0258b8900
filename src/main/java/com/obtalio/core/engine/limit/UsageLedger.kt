package com.obtalio.core.engine.limit

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.util.Log
import com.obtalio.core.engine.time.TrueZones
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.zone.ZoneRulesException

/**
 * The usage ledger: how long each app has been in the foreground today, and how
 * many times it was opened.
 *
 * The figures are built by replaying the usage event journal from the local
 * midnight of the given zone. Only when the replay yields nothing does the ledger
 * fall back to the daily aggregates of queryUsageStats.
 *
 * Thread-safe: refreshes and cache reads are serialized, and the cached ledger is
 * reused for [CACHE_MS] within the same day.
 */
object UsageLedger {

    private const val TAG = "AdultsUsageLedger"
    private const val CACHE_MS = 10_000L
    const val OPEN_MERGE_MS = 2_000L            // re-entries inside this are one OPEN, not several
    private const val MILLIS_PER_MINUTE = 60_000L

    @Volatile private var usageStatsManager: UsageStatsManager? = null

    /**
     * The package currently in the foreground. Its running visit since the last
     * refresh is added live to its used minutes.
     */
    @Volatile private var foregroundPackage: String? = null

    // Serializes refreshes and cache reads so callers see a coherent snapshot.
    private val lock = Any()
    private var cache: Map<String, Long> = emptyMap()
    private var opensCache: Map<String, Int> = emptyMap()
    private var cacheAtMs: Long = 0L
    private var cacheDay: String? = null

    private val dayFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    fun init(manager: UsageStatsManager) { usageStatsManager = manager }

    /** Sets the live foreground package. */
    fun setForegroundPackage(packageName: String?) { foregroundPackage = packageName }

    /**
     * Minutes [packageName] has been used today, counted from local midnight in
     * [zoneId].
     */
    fun usedMinutesToday(packageName: String, nowMs: Long, zoneId: String): Int =
        todayByPackage(nowMs, zoneId).let { ledger ->
            // The foreground app's running visit since the last refresh is not in the ledger yet.
            // With no refresh on record (cacheAtMs 0: no manager yet, or just invalidated) there is
            // no visit start to count from.
            val since = cacheAtMs
            val onScreen = if (packageName == foregroundPackage && since > 0L) (nowMs - since).coerceAtLeast(0L) else 0L
            (((ledger[packageName] ?: 0L) + onScreen) / MILLIS_PER_MINUTE).toInt()
        }

    /** Every app's foreground milliseconds for the current day. */
    fun todayByPackage(nowMs: Long, zoneId: String): Map<String, Long> =
        refreshIfStale(nowMs, zoneId)

    /** The OPEN counts for today: re-entries inside [OPEN_MERGE_MS] are one open. */
    fun todayOpensByPackage(nowMs: Long, zoneId: String): Map<String, Int> =
        synchronized(lock) { refreshIfStale(nowMs, zoneId); opensCache }

    /** Drops the cached ledger so the next read queries afresh. */
    fun invalidate() {
        synchronized(lock) {
            cache = emptyMap()
            opensCache = emptyMap()
            cacheAtMs = 0L
            // A null day forces the next read to refresh.
            cacheDay = null
        }
    }

    private fun refreshIfStale(nowMs: Long, zoneId: String): Map<String, Long> =
        synchronized(lock) {
            val day = dayKey(nowMs, zoneId)
            // A day change forces a refresh. If nowMs goes back before cacheAtMs the difference is
            // negative, so only a day change refreshes.
            if (cacheDay != day || nowMs - cacheAtMs >= CACHE_MS) {
                // With no manager the cache is left as it was and an empty map is returned.
                val usm = usageStatsManager ?: return emptyMap()
                val dayStart = startOfDayMillis(nowMs, zoneId)
                val wallNow = System.currentTimeMillis()

                // Replay the event journal; fall back to daily aggregates only when it yields nothing.
                val events = queryJournal(usm, dayStart, nowMs)
                var accum = foregroundMillisByPackage(events, nowMs, wallNow)
                if (accum.isEmpty()) {
                    accum = queryAggregateMillis(usm, dayStart, nowMs, wallNow)
                }
                cache = accum
                // Opens always come from the journal, even when durations come from aggregates, so
                // they can be empty while minutes are not.
                opensCache = opensByPackage(events, nowMs, wallNow)
                cacheAtMs = nowMs
                cacheDay = day
            }
            cache
        }

    private fun queryJournal(usm: UsageStatsManager, startMs: Long, endMs: Long): List<UsageEventRow> {
        // The query end sits 3,650 days (315,360,000,000 ms) past endMs so that events stamped
        // after endMs are still read; the replay then drops those beyond the cutoff.
        val pad = endMs + 86_400_000L * 3_650L
        return try {
            val out = ArrayList<UsageEventRow>()
            val events = usm.queryEvents(startMs, pad)
            val event = UsageEvents.Event()
            while (events.hasNextEvent()) {
                events.getNextEvent(event)
                val pkg = event.packageName ?: continue
                out.add(UsageEventRow(pkg, event.eventType, event.timeStamp))
            }
            out
        } catch (e: Exception) {
            Log.e(TAG, "queryEvents failed", e)
            emptyList()
        }
    }

    private fun queryAggregateMillis(
        usm: UsageStatsManager,
        startMs: Long,
        endMs: Long,
        journalEndMs: Long,
    ): Map<String, Long> {
        // 26 hours is 93,600,000 ms. Starting this far before midnight still returns a daily
        // bucket that opens before startMs; the lastTimeUsed check below decides which buckets
        // count.
        val bucketPad = 26L * 60L * 60L * 1000L
        return try {
            val stats = usm.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                startMs - bucketPad,
                endMs + 86_400_000L * 3_650L,
            )
            val cutoff = garbageCutoff(endMs, journalEndMs)
            val out = HashMap<String, Long>()
            stats?.forEach { st ->
                val pkg = st.packageName ?: return@forEach
                // Only buckets last used between midnight and the cutoff count, so yesterday's
                // totals are not charged to today.
                if (st.lastTimeUsed < startMs || st.lastTimeUsed > cutoff) return@forEach
                out[pkg] = (out[pkg] ?: 0L) + st.totalTimeInForeground
            }
            if (out.isNotEmpty()) {
                Log.d(TAG, "Ledger built from daily aggregates (event journal empty)")
            }
            out
        } catch (e: Exception) {
            Log.e(TAG, "Aggregate usage fallback failed", e)
            emptyMap()
        }
    }

    /**
     * Replays foreground (1) and background (2) edges into per-package foreground
     * milliseconds. A visit opens on the package's foreground edge and closes on its
     * background edge. A shutdown (26) closes every open visit at its own timestamp;
     * a startup (27) closes them at the last accepted event before it. Events later
     * than one minute past [endMs] / [journalEndMs] are ignored, and visits still
     * open at the end are charged up to [journalEndMs].
     */
    fun foregroundMillisByPackage(
        events: List<UsageEventRow>,
        endMs: Long,
        journalEndMs: Long = endMs,
    ): Map<String, Long> {
        val totals = HashMap<String, Long>()
        val open = HashMap<String, Long>()
        val cutoff = garbageCutoff(endMs, journalEndMs)
        var previousAcceptedMs: Long? = null
        for (e in events) {
            if (e.timestampMs > cutoff) continue
            when (e.eventType) {
                // A repeated foreground edge keeps the earliest start, so the visit is not
                // restarted or counted twice.
                1 -> open.putIfAbsent(e.packageName, e.timestampMs)
                2 -> {
                    val start = open.remove(e.packageName)
                    // A background edge with no open visit is ignored.
                    if (start != null) {
                        val d = e.timestampMs - start
                        // Out-of-order timestamps would give a negative span; it is clamped to
                        // zero.
                        val dur = d.coerceAtLeast(0L)
                        totals[e.packageName] = (totals[e.packageName] ?: 0L) + dur
                    }
                }
                26, 27 -> {
                    // No background edge follows: shutdown closes at its own time,
                    // startup at the last event seen before it.
                    val endpointMs = if (e.eventType == 26) e.timestampMs else (previousAcceptedMs ?: e.timestampMs)
                    closeOpenVisits(open, totals, endpointMs)
                }
            }
            // This advances on every event within the cutoff, including types the replay does not
            // otherwise handle.
            previousAcceptedMs = e.timestampMs
        }
        // Visits still open are charged up to the journal end.
        closeOpenVisits(open, totals, journalEndMs)
        return totals
    }

    private fun closeOpenVisits(
        open: HashMap<String, Long>,
        totals: HashMap<String, Long>,
        endMs: Long,
    ) {
        for ((pkg, start) in open) {
            totals[pkg] = (totals[pkg] ?: 0L) + (endMs - start).coerceAtLeast(0L)
        }
        // Clearing after charging stops the same visit from being charged again at the next
        // shutdown, startup or the final close.
        open.clear()
    }

    /**
     * Replays foreground (1) and background (2) edges into a per-package OPEN count.
     * A foreground edge counts as an open unless the package is already open or
     * re-enters within [OPEN_MERGE_MS] of its last background edge. Shutdown (26)
     * and startup (27) reset the pending visits and the merge window.
     */
    fun opensByPackage(
        events: List<UsageEventRow>,
        endMs: Long,
        journalEndMs: Long = endMs,
    ): Map<String, Int> {
        val counts = HashMap<String, Int>()
        val pending = HashSet<String>()
        val lastOpenAt = HashMap<String, Long>()
        val cutoff = garbageCutoff(endMs, journalEndMs)
        for (e in events) {
            if (e.timestampMs > cutoff) continue
            when (e.eventType) {
                // add() is false while the package is already open, so a repeated foreground edge
                // is not a new open.
                1 -> if (pending.add(e.packageName)) {
                    val prev = lastOpenAt[e.packageName]
                    // Example: a background edge at 10,000 and re-entry at 11,500 (gap 1,500)
                    // merge. Re-entry at 12,001 (gap 2,001) counts.
                    if (prev == null || e.timestampMs - prev > OPEN_MERGE_MS) {
                        counts[e.packageName] = (counts[e.packageName] ?: 0) + 1
                    }
                }
                // The merge window starts only when an open visit actually closes.
                2 -> if (pending.remove(e.packageName)) lastOpenAt[e.packageName] = e.timestampMs
                // After a shutdown or startup the next foreground edge always counts.
                26, 27 -> { pending.clear(); lastOpenAt.clear() }
            }
        }
        return counts
    }

    /**
     * Example: endMs 100,000 and journalEndMs 130,000 give a cutoff of 190,000.
     */
    private fun garbageCutoff(endMs: Long, journalEndMs: Long): Long =
        maxOf(endMs, journalEndMs) + MILLIS_PER_MINUTE

    /** Local midnight in the given zone — never a fixed UTC day boundary. */
    fun startOfDayMillis(nowMs: Long, zoneId: String): Long =
        Instant.ofEpochMilli(nowMs)
            .atZone(zone(zoneId, nowMs)).toLocalDate()
            .atStartOfDay(zone(zoneId, nowMs)).toInstant().toEpochMilli()

    /** The local date in the given zone, formatted as yyyy-MM-dd; the cache's day identity. */
    fun dayKey(nowMs: Long, zoneId: String): String =
        Instant.ofEpochMilli(nowMs)
            .atZone(zone(zoneId, nowMs)).toLocalDate()
            .format(dayFormatter)

    private fun zone(zoneId: String, atMs: Long): ZoneId = try {
        TrueZones.resolve(zoneId, atMs)
    } catch (e: ZoneRulesException) {
        Log.w(TAG, "Unknown time zone '$zoneId' - falling back to the system default")
        // An unusable zone falls back to the device zone, so the day boundary follows the device.
        ZoneId.systemDefault()
    } catch (e: Exception) {
        Log.w(TAG, "Malformed time zone '$zoneId' - falling back to the system default")
        ZoneId.systemDefault()
    }
}
