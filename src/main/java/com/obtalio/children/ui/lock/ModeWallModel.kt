package com.obtalio.children.ui.lock

import android.util.Log
import com.obtalio.children.network.ChildModeDto
import com.obtalio.children.sync.ChildModes
import com.obtalio.children.ui.apps.AllowedAppUi
import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.mode.WeeklyWindow
import com.obtalio.core.engine.model.EnforcementSnapshot

private const val TAG = "ChildModeWall"
private const val DEFAULT_MODE_ICON = "book"
private const val MINUTE_MS = 60_000L
/** @see endsAtInsideDial */
const val ENDS_INSIDE_MAX_FONT_SCALE = 1.30f

/**
 * True only for a regular dial at a font scale up to 1.30, inclusive.
 */
fun endsAtInsideDial(regularDial: Boolean, fontScale: Float): Boolean =
    regularDial && fontScale <= ENDS_INSIDE_MAX_FONT_SCALE

/**
 * Builds the mode wall, or null when the resolved mode has no wall. Any failure while
 * reading the details degrades to a bare wall carrying just the face.
 */
fun modeWallFor(
    desired: Resolved,
    snapshot: EnforcementSnapshot,
    modes: List<ChildModeDto>,
    nowMs: Long,
): ModeWall? {
    val bare = bareWall(desired) ?: return null
    // Any exception while reading details still leaves the face drawn, and the failure is logged.
    return try {
        fullWall(bare, desired, snapshot, modes, nowMs)
    } catch (e: Exception) {
        Log.w(TAG, "Could not build the ${desired.kiosk} wall - drawing its bare face", e)
        bare
    }
}

private fun bareWall(desired: Resolved): ModeWall? {
    val kind = when (desired.kiosk) {
        Kiosk.STRICT -> WallKind.STRICT
        Kiosk.SLEEP -> WallKind.SLEEP
        Kiosk.STUDY -> WallKind.STUDY
        // NONE and STATE have no wall, so the caller gets null.
        Kiosk.NONE, Kiosk.STATE -> return null
    }
    return ModeWall(
        kind = kind,
        customName = desired.label,
        customIcon = null,
        endsAtMs = null,
        windowMs = null,
        apps = desired.allowed ?: emptySet(),
    )
}

private fun fullWall(
    bare: ModeWall,
    desired: Resolved,
    snapshot: EnforcementSnapshot,
    modes: List<ChildModeDto>,
    nowMs: Long,
): ModeWall {
    val settings = snapshot.modeSettings
    val endsAtMs = ChildModes.endsAtMs(snapshot, nowMs)
    return when (bare.kind) {
        WallKind.STRICT -> bare.copy(endsAtMs = endsAtMs)
        // A midnight-crossing window still has a positive length: 22:00 to 07:00 is floorMod(420 -
        // 1320, 1440) = 540 min, which is 32,400,000 ms. Equal start and end gives 0, which reads
        // as null.
        WallKind.SLEEP -> bare.copy(
            endsAtMs = endsAtMs,
            windowMs = windowMs(settings.sleepStartMin, settings.sleepEndMin),
        )
        WallKind.STUDY, WallKind.CUSTOM -> if (desired.label == null) {
            bare.copy(
                endsAtMs = endsAtMs,
                windowMs = windowMs(settings.studyStartMin, settings.studyEndMin),
            )
        } else {
            // A labelled study mode shows the custom window running now. If none is running, it
            // keeps the bare face and only gains the end time.
            val window = WeeklyWindow.running(
                settings.customWindows,
                nowMs,
                settings.timeZoneId,
            ) ?: return bare.copy(endsAtMs = endsAtMs)
            // Only this branch yields CUSTOM. Its icon comes from the mode whose clientId matches
            // the window's id, or "book" if none matches.
            bare.copy(
                kind = WallKind.CUSTOM,
                customName = window.name,
                customIcon = modes.firstOrNull { it.clientId == window.id }
                    ?.icon ?: DEFAULT_MODE_ICON,
                endsAtMs = endsAtMs,
                windowMs = windowMs(window.startMin, window.endMin),
            )
        }
    }
}

/** A daily window's length in ms, midnight-crossing aware; a zero window reads as null. */
private fun windowMs(startMin: Int, endMin: Int): Long? =
    Math.floorMod(endMin - startMin, 24 * 60).takeIf { it > 0 }?.let { it * MINUTE_MS }

/**
 * The mode's apps as launchable tiles, in the feed's own order, leaving out our own
 * package [self].
 */
internal fun modeWallTiles(
    modeApps: Set<String>,
    feedApps: List<AllowedAppUi>,
    self: String,
): List<AllowedAppUi> =
    feedApps.filter { it.packageName in modeApps && it.packageName != self }

/**
 * How much of the window is gone. Null unless both the window's length and the end are
 * known.
 */
fun wallFraction(wall: ModeWall, nowMs: Long): Float? {
    val windowMs = wall.windowMs?.takeIf { it > 0 } ?: return null
    val endsAtMs = wall.endsAtMs ?: return null
    return 1f - (endsAtMs - nowMs).coerceIn(0, windowMs).toFloat() / windowMs
}

/** How many minutes remain, rounded up; null for SLEEP or when the end is unknown. */
fun wallMinutesLeft(wall: ModeWall, nowMs: Long): Int? {
    if (wall.kind == WallKind.SLEEP) return null
    val endsAtMs = wall.endsAtMs ?: return null
    // Remaining time is rounded up: 61 s left shows 2 minutes. A passed end shows 0.
    return (((endsAtMs - nowMs).coerceAtLeast(0) + MINUTE_MS - 1) / MINUTE_MS)
        .toInt()
}
