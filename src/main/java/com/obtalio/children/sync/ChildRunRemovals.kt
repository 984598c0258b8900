package com.obtalio.children.sync

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import com.obtalio.children.network.ModeRunRemovalsDto
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.mode.Resolved
import java.time.Instant
import java.time.format.DateTimeParseException
import kotlin.math.abs

/**
 * Packages removed from the current run's whitelist, enforced while the run is
 * still the same one.
 *
 * "Same run" is decided by [narrow]: the removal's stamped `endsAt` must match
 * the current run's `endsAt` within [SAME_RUN_MS]. A different run matches
 * nothing and the resolved mode narrows nothing. The set is written through
 * [save] and persisted in device-protected preferences; a bad read simply
 * yields no removals.
 */
object ChildRunRemovals {
    private const val TAG = "ChildRunRemovals"

    private const val PREFS = "child_run_removals"
    private const val KEY_ENDS = "ends_at_ms"
    private const val KEY_PACKAGES = "packages"

    /** Tolerance when matching a removal's end against the current run's end. */
    const val SAME_RUN_MS = 60_000L

    /** Parsed, non-empty removals; [endsAtMs] is the run they were issued for. */
    data class Removals(val endsAtMs: Long, val packages: Set<String>)

    /**
     * Volatile so that a value set by init or save on one thread is seen by later reads on
     * another.
     */
    @Volatile private var cached: Removals? = null

    /**
     * A failed read leaves no removals rather than throwing.
     */
    fun init(context: Context) {
        cached = try {
            read(prefs(context))
        } catch (e: Exception) {
            Log.e(TAG, "Could not read the run removals", e)
            null
        }
    }

    fun current(): Removals? = cached

    /** Stores the served removals (or their absence) when they differ from the cache. */
    fun save(context: Context, served: ModeRunRemovalsDto?) {
        val parsed = served?.let(::parse)
        if (served != null && parsed == null) {
            Log.w(TAG, "Ignoring unreadable or empty removals: ${served.endsAt}")
        }
        // Unchanged removals skip the write. The cache is set before the write, so a failed write
        // leaves memory and storage differing.
        if (parsed == cached) return
        cached = parsed
        try {
            prefs(context).edit {
                if (parsed == null) {
                    // Clearing both keys makes a later read yield null.
                    remove(KEY_ENDS); remove(KEY_PACKAGES)
                } else {
                    putLong(KEY_ENDS, parsed.endsAtMs)
                    putStringSet(KEY_PACKAGES, parsed.packages)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not store the run removals", e)
        }
    }

    /**
     * Drops the removed packages from STUDY/SLEEP when [removals] belongs to
     * the run [endsAtMs]; every other combination — no run, another kiosk, or a
     * set issued for another run — returns [resolved] untouched.
     * [nowMs]-expired removals narrow nothing as well.
     */
    fun narrow(
        resolved: Resolved,
        endsAtMs: Long?,
        nowMs: Long,
        removals: Removals? = cached,
    ): Resolved {
        // Example: the removals end at 10:00:00 and the run at 10:00:30, a 30 000 ms gap below 60
        // 000, so they apply until 10:00:00. At a 60 000 ms gap they do not.
        val applies = (resolved.kiosk == Kiosk.STUDY || resolved.kiosk == Kiosk.SLEEP) &&
            resolved.allowed != null &&
            removals != null && endsAtMs != null &&
            nowMs < removals.endsAtMs && abs(endsAtMs - removals.endsAtMs) < SAME_RUN_MS
        if (!applies) return resolved
        // Both non-null assertions hold because applies already checked allowed and removals.
        return resolved.copy(allowed = resolved.allowed!! - removals!!.packages)
    }

    /** Null when `endsAt` is unreadable or nothing usable remains. */
    internal fun parse(dto: ModeRunRemovalsDto): Removals? {
        // Anything Instant.parse rejects as an ISO-8601 instant drops the whole set.
        val end = try {
            Instant.parse(dto.endsAt).toEpochMilli()
        } catch (e: DateTimeParseException) {
            return null
        }
        // Blank names are dropped and duplicates collapse.
        val packages = dto.packages.filter(String::isNotBlank).toSet()
        return if (packages.isEmpty()) null else Removals(end, packages)
    }

    private fun read(prefs: SharedPreferences): Removals? {
        // A missing or non-positive end, or no packages, reads as no removals.
        val endsAtMs = prefs.getLong(KEY_ENDS, 0L)
        val packages = prefs.getStringSet(KEY_PACKAGES, null).orEmpty().toSet()
        return if (endsAtMs > 0 && packages.isNotEmpty()) Removals(endsAtMs, packages) else null
    }

    private fun prefs(context: Context): SharedPreferences =
        DeviceProtectedPrefs.open(context, PREFS)
}
