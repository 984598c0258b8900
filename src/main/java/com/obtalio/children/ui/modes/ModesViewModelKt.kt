@file:JvmName("ModesViewModelKt")

package com.obtalio.children.ui.modes

import com.obtalio.children.data.ChildPolicyEntity
import com.obtalio.children.network.ChildModeDto
import com.obtalio.children.sync.ChildModesCodec
import com.obtalio.children.sync.ChildWindows
import com.obtalio.core.engine.mode.WeeklyWindow

/** The currently-open window at [nowMs]; sleep wins over custom, custom over study. */
fun runningWindows(state: ModesUiState, nowMs: Long, strictRunning: Boolean = false): RunningWindows {
    // Strict mode: every mode reads as idle.
    if (strictRunning) return RunningWindows()
    // Windows are evaluated in this fixed zone, never the device's default zone.
    val zone = "Africa/Cairo"
    val sleep = isOpenAt(state.sleep, nowMs, zone)
    if (sleep) return RunningWindows(sleep = true)
    // Checked only once sleep is closed, and study only once no custom window runs, so at most one
    // field of the result is set.
    val customId =
        WeeklyWindow.running(state.custom.map { it.window }, nowMs, zone)?.id
    if (customId != null) return RunningWindows(customId = customId)
    val study = isOpenAt(state.study, nowMs, zone)
    return RunningWindows(study = study)
}

private fun isOpenAt(window: ModeWindow, nowMs: Long, zoneId: String): Boolean =
    ChildWindows.isOpen(window.enabled, window.startMin, window.endMin, nowMs, zoneId)

/**
 * Pure mapping from the folded child row to the Modes screen state.
 *
 * Sleep / study come from the effective settings. Custom modes are intersected with the
 * effective custom windows, so modes missing from the effective settings drop off the tab.
 */
fun modesUiState(row: ChildPolicyEntity?): ModesUiState {
    // A missing row yields the unknown state, which keeps the screen distinct from a known row
    // whose modes are all off.
    if (row == null) return ModesUiState(loading = true)
    val effective = ChildWindows.effective(row)
    // Ids of the effective custom windows; a decoded card whose id is absent here is dropped
    // below.
    val allowed = effective.customWindows.mapTo(mutableSetOf()) { it.id }
    return ModesUiState(
        loading = false,
        study = ModeWindow(effective.studyWindowEnabled, effective.studyStartMin, effective.studyEndMin),
        sleep = ModeWindow(effective.sleepEnabled, effective.sleepStartMin, effective.sleepEndMin),
        strictUntilMs = row.strictLockUntilServer,
        custom = customCards(ChildModesCodec.decode(row.customModesJson))
            .filter { it.id in allowed },
    )
}

/** Raw decoded modes → structurally-valid cards for the hub. */
fun customCards(modes: List<ChildModeDto>): List<CustomModeCard> =
    modes.map { mode ->
        CustomModeCard(
            id = mode.clientId,
            name = mode.name,
            icon = mode.icon,
            daysMask = mode.daysMask,
            startMin = mode.startMin,
            endMin = mode.endMin,
        )
    }.filter { it.window.valid }
