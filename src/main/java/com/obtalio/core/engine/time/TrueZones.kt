package com.obtalio.core.engine.time

import android.content.Context
import android.util.Log
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * Zone truths served from outside, applied over the platform's zone database in [resolve].
 * Zones without a truth pass unchanged.
 */
object TrueZones {

    private const val PREFS = "obtalio_zone_truths"
    private const val KEY_TRUTHS = "truths"
    private const val TAG = "ObtalioTrueZones"

    @Volatile private var truths: Map<String, ZoneTruth> = emptyMap()
    @Volatile private var loaded = false

    fun truthFor(zoneId: String): ZoneTruth? = truths[zoneId]

    /**
     * Zone id of [zoneId] at [atMs]: when it has a truth whose offset differs from the platform's,
     * the truth's offset at this instant; otherwise the id as it was given.
     */
    fun resolve(zoneId: String, atMs: Long): ZoneId {
        val truth = truths[zoneId]
        // An unparseable id without a truth rethrows the platform's exception.
        val parsed = try {
            ZoneId.of(zoneId)
        } catch (e: Exception) {
            // The device doesn't know this zone; with a truth in hand, resolve by its offset directly.
            return if (truth == null) throw e
            else ZoneOffset.ofTotalSeconds(truth.offsetSecondsAt(atMs))
        }
        if (truth == null) return parsed
        val trueOffset = truth.offsetSecondsAt(atMs)
        // When the offsets agree, the named zone is kept with its own rules. Otherwise the result
        // is a fixed offset, right only for atMs. For example, a truth of 10800 seconds gives
        // +03:00 even if the platform says +02:00.
        if (parsed.rules.getOffset(Instant.ofEpochMilli(atMs)).totalSeconds == trueOffset) return parsed
        // The platform disagrees with the truth here: the truth's offset wins.
        return ZoneOffset.ofTotalSeconds(trueOffset)
    }

    /** Publish the truths in memory only. */
    fun publish(served: List<ZoneTruth>) {
        // With duplicate zones, the last entry in served wins.
        truths = served.associateBy { it.zone }
        loaded = true
    }

    /** Publish the truths and keep a copy in device-protected storage. */
    fun publish(context: Context, served: List<ZoneTruth>) {
        publish(served)
        try {
            DeviceProtectedPrefs.open(context, PREFS)
                .edit().putString(KEY_TRUTHS, ZoneTruth.encodeAll(served)).apply()
        } catch (e: Exception) {
            Log.w(TAG, "Could not store the zone truths; they hold until the process ends", e)
        }
    }

    /**
     * Read the truths stored at the last publication into memory, once.
     */
    fun ensureLoaded(context: Context) {
        if (loaded) return
        synchronized(this) {
            // If publish ran first, loaded is already set, so stored truths never overwrite newer
            // published ones.
            if (loaded) return
            try {
                val prefs = DeviceProtectedPrefs.open(context, PREFS)
                val stored = prefs.getString(KEY_TRUTHS, null)
                truths = ZoneTruth.decodeAll(stored).associateBy { it.zone }
            } catch (e: Exception) {
                Log.w(TAG, "Could not read the stored zone truths", e)
            }
            // This is set even when reading failed, so the read is not retried and truths stays
            // empty.
            loaded = true
        }
    }

    /** For tests only. */
    fun resetForTest() {
        truths = emptyMap(); loaded = false
    }
}
