package com.obtalio.children.ui.modes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obtalio.children.R
import com.obtalio.children.ui.ChildFormats
import com.obtalio.core.design.IconSize
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.tabularFigures
import com.obtalio.core.design.components.EmptyState
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.LoadingBlock
import com.obtalio.core.design.components.NeutralTag
import com.obtalio.core.design.components.ScreenTitle
import com.obtalio.core.design.components.SettingsCard
import com.obtalio.core.design.components.Tag
import com.obtalio.core.design.components.modeGlyph
import com.obtalio.core.design.components.navBarClearance
import com.obtalio.core.engine.spi.EngineHooks
import kotlinx.coroutines.delay

private const val DAYS_PER_WEEK = 7

/**
 * Modes screen — read-only: is it study/sleep time, is strict mode on,
 * and which custom modes are set up.
 *
 * What is running now is computed here against the local clock.
 */
@Composable
fun ModesScreen(modifier: Modifier = Modifier, model: ModesViewModel = hiltViewModel()) {
    // The state is collected only while the lifecycle is at least STARTED.
    val state by model.state.collectAsStateWithLifecycle()

    // Time comes from EngineHooks rather than a caller-supplied clock.
    val strictRunning = rememberDeadlinePassed(state.strictUntilMs)
    // strictRunning is a key here, so when the strict deadline passes, the minute loop restarts
    // and recomputes at once.
    val windows = rememberRunningWindows(state, strictRunning)

    ModesContent(
        state = state,
        strictRunning = strictRunning,
        studyRunning = windows.study,
        sleepRunning = windows.sleep,
        runningModeId = windows.customId,
        modifier = modifier,
    )
}

@Composable
internal fun ModesContent(
    state: ModesUiState,
    strictRunning: Boolean,
    studyRunning: Boolean,
    sleepRunning: Boolean,
    runningModeId: String? = null,
    modifier: Modifier = Modifier,
) {
    // A strict deadline that has already passed counts as nothing configured, so that alone shows
    // the empty state.
    val nothingConfigured = !state.study.enabled &&
        !state.sleep.enabled && state.custom.isEmpty() && !strictRunning

    // Padding is applied after verticalScroll, so the gutter belongs to the scrolled content and
    // the scroll area keeps the full width.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Spacing.gutter),
        verticalArrangement = Arrangement.spacedBy(Spacing.cardGap),
    ) {
        ScreenTitle(stringResource(R.string.nav_modes), Modifier.padding(vertical = Spacing.md))

        // Loading is tested first, so a projection that has not arrived never shows the empty
        // state.
        when {
            // The projection has not arrived yet.
            state.loading -> LoadingBlock(Modifier.fillMaxWidth())
            nothingConfigured -> EmptyState(
                title = stringResource(R.string.modes_day_open),
                glyph = Glyph.CHECK,
            )
            else -> {
                // strictRunning comes from isFuture, which is false for a null deadline, so a card
                // shown here normally has a deadline to print.
                if (strictRunning) StrictCard(deadlineUtcMs = state.strictUntilMs)

                if (state.study.enabled) {
                    WindowCard(
                        stringResource(R.string.modes_study),
                        Glyph.BOOK,
                        state.study,
                        runningNow = studyRunning,
                    )
                }
                if (state.sleep.enabled) {
                    WindowCard(
                        stringResource(R.string.modes_sleep),
                        Glyph.MOON,
                        state.sleep,
                        runningNow = sleepRunning,
                    )
                }

                // A card is marked by id match, so a null runningModeId marks no card unless a
                // mode's id also equals null.
                state.custom.forEach { mode ->
                    CustomModeCardView(mode, runningNow = mode.id == runningModeId)
                }
            }
        }

        // This spacer sits inside the scrolled column, so the last card can scroll up past the
        // navigation bar.
        Spacer(Modifier.height(navBarClearance()))
    }
}

@Composable
private fun StrictCard(deadlineUtcMs: Long?, modifier: Modifier = Modifier) {
    SettingsCard(
        title = stringResource(R.string.modes_strict),
        glyph = Glyph.SHIELD,
        accent = ObtalioTheme.colors.accent,
        modifier = modifier,
    ) {
        // The deadline rather than a countdown: "until 19:40".
        HoursLine(
            stringResource(R.string.modes_strict_ends_at) + " " +
                ChildFormats.clock(
                    deadlineUtcMs ?: 0L,
                    "Africa/Cairo",
                ),
        )
        // This uses the same start inset as HoursLine and DaysLine, so every line sits under the
        // title, past the icon.
        Tag(
            stringResource(R.string.modes_strict_active),
            color = ObtalioTheme.colors.accent,
            modifier = Modifier.padding(start = IconSize.badge + Spacing.sm, top = Spacing.sm),
        )
    }
}

@Composable
private fun WindowCard(
    title: String,
    glyph: Glyph,
    window: ModeWindow,
    runningNow: Boolean,
    modifier: Modifier = Modifier,
) {
    ScheduledCard(title, glyph, runningNow, modifier) {
        HoursLine(hoursText(window.startMin, window.endMin))
    }
}

@Composable
private fun CustomModeCardView(
    mode: CustomModeCard,
    runningNow: Boolean,
    modifier: Modifier = Modifier,
) {
    ScheduledCard(mode.name, modeGlyph(mode.icon), runningNow, modifier) {
        HoursLine(hoursText(mode.startMin, mode.endMin))
        // Days are listed only for a mode that does not run every day.
        if (!mode.everyDay) DaysLine(mode.daysMask)
    }
}

/**
 * Shared shape for the schedulable modes.
 *
 * A mode running right now is accent-coloured and marked.
 */
@Composable
private fun ScheduledCard(
    title: String,
    glyph: Glyph,
    runningNow: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    SettingsCard(
        title = title,
        glyph = glyph,
        accent = if (runningNow) ObtalioTheme.colors.accent else Color.Unspecified,
        trailing = if (runningNow) ComposableSingletonsModesScreen.lambda1818715512 else null,
        modifier = modifier,
        content = content,
    )
}

/** "From 22:00 to 07:00". */
@Composable
private fun hoursText(startMin: Int?, endMin: Int?): String =
    stringResource(R.string.modes_from) + " " +
        ChildFormats.minuteOfDay(startMin) + " " +
        stringResource(R.string.modes_to) + " " +
        ChildFormats.minuteOfDay(endMin)

@Composable
private fun DaysLine(daysMask: Int) {
    // Entries are read as Sunday-first, one per weekday, because each index goes through
    // sundayFirstDayBit.
    val names = stringArrayResource(R.array.weekdays_short)
    FlowRow(
        modifier = Modifier.padding(start = IconSize.badge + Spacing.sm, top = Spacing.sm),
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        // Sunday is index 0 and maps to bit 6 (64). Monday is index 1 and maps to bit 0 (1), and
        // Wednesday is index 3 and maps to bit 2 (4).
        names.forEachIndexed { i, name ->
            if (daysMask and sundayFirstDayBit(i) != 0) NeutralTag(name)
        }
    }
}

// Indented past the leading icon slot of the card.
@Composable
private fun HoursLine(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = IconSize.badge + Spacing.sm),
        color = ObtalioTheme.colors.textSoft,
        style = MaterialTheme.typography.bodyLarge.merge(tabularFigures),
    )
}

/**
 * Whether [untilMs] is still ahead, re-evaluated when it passes.
 *
 * A `remember { untilMs > now }` would stay true past the deadline; one
 * delayed flip is enough.
 */
@Composable
private fun rememberDeadlinePassed(untilMs: Long?): Boolean =
    produceState(
        initialValue = isFuture(untilMs),
        untilMs,
    ) {
        // produceState keeps the previous value when the key changes, so the result is recomputed
        // here for the new deadline rather than left from the old one.
        value = isFuture(untilMs)
        // Wait out the remaining time, then mark the deadline as passed.
        val remaining = (untilMs ?: 0L) - EngineHooks.nowMs()
        // A missing deadline gives a negative remaining time, so no wait starts. A new untilMs
        // cancels this wait and starts a fresh one.
        if (remaining > 0) {
            delay(remaining)
            value = false
        }
    }.value

private const val MINUTE_MS = 60_000L

/**
 * What is running RIGHT NOW, re-read once a minute.
 *
 * Unlike a deadline, a daily window never passes for good, so it is
 * checked again every minute.
 */
@Composable
private fun rememberRunningWindows(state: ModesUiState, strictRunning: Boolean): RunningWindows =
    produceState(
        initialValue = runningWindows(state, EngineHooks.nowMs(), strictRunning),
        state,
        strictRunning,
    ) {
        while (true) {
            // floorMod keeps the delay within 1..60_000 ms, even for a negative time. For example,
            // at now = 125_500 it waits 54_500 ms and wakes at 180_000. Exactly on a minute
            // boundary, it waits a full minute.
            val now = EngineHooks.nowMs()
            value = runningWindows(state, now, strictRunning)
            // Wait to the next minute rather than a flat MINUTE_MS, so the
            // recomputation lands as the clock turns over.
            delay(MINUTE_MS - Math.floorMod(now, MINUTE_MS))
        }
    }.value

/**
 * A deadline equal to the current time is already treated as passed.
 */
private fun isFuture(untilMs: Long?): Boolean =
    untilMs != null && untilMs > EngineHooks.nowMs()

/** Maps a Sunday-first day index to its bit in a Monday-first days mask. */
internal fun sundayFirstDayBit(dayOfWeekFromSunday: Int): Int =
    1 shl (if (dayOfWeekFromSunday == 0) 7 else dayOfWeekFromSunday) - 1
