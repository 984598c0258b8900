/*
 * Compose controls for picking counts, durations and times of day, with no state of their own:
 * each takes the current value and reports every change through a callback, so the caller must
 * pass the new value back in. StepButton handles one step per press plus accelerating auto-repeat
 * while held, and declares its own accessibility semantics. HeroStepper and UnitStepperRow place a
 * minus and a plus StepButton around a polite live-region value. MinutesPicker, DurationPicker and
 * TimeOfDayPicker split their value into UnitStepperRows, show a Summary line (from durationWords
 * or the caller's clock format) and offer Presets chips that jump straight to a value.
 */
package com.obtalio.core.design.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.obtalio.core.design.IconSize
import com.obtalio.core.design.R
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme

/*
 * Tap-to-pick controls for the planner forms.
 *
 * Each "−"/"+" control declares its own semantics (content description,
 * button role, click action). The chosen value is a live region so
 * TalkBack announces the change.
 */

private const val REPEAT_START_MS = 450L   // delay before auto-repeat
/**
 * Once repeat starts, the wait after each step shrinks by REPEAT_SPEEDUP and is truncated to whole
 * milliseconds: 140, 123, 108, 95, 83 and so on, never below REPEAT_FASTEST_MS.
 */
private const val REPEAT_FIRST_MS = 140L
private const val REPEAT_SPEEDUP = 0.88
private const val REPEAT_FASTEST_MS = 25L

private val STEP_BUTTON = 48.dp            // ≥48dp touch target
private val VALUE_WIDTH = 64.dp
/**
 * Matches a colon and two digits, so the hour row can drop the minutes from a clock reading; for
 * example "07:00" becomes "07".
 */
private val CLOCK_MINUTES = Regex(":[0-9]{2}")
/**
 * Minute-of-hour values, not minutes of the day; TimeOfDayPicker compares them only against the
 * current minute and keeps the hour.
 */
private val TIME_MINUTE_PRESETS = listOf(0, 15, 30, 45)

/**
 * A round control showing one stroke glyph. Tap steps once;
 * hold auto-repeats with acceleration. Its semantics are declared here,
 * never inherited from the painted glyph alone.
 */
@Composable
internal fun StepButton(
    glyph: Glyph,
    contentDescription: String,
    enabled: Boolean,
    onStep: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The pointerInput block is keyed only on enabled, so it is not restarted when onStep changes.
    // Reading through this state makes a held press call the latest callback, which captures the
    // latest value. Without it, every repeat would step from the value seen when the press began.
    val step by rememberUpdatedState(onStep)
    val colors = ObtalioTheme.colors
    // The border uses the stronger line colour only while enabled.
    Box(
        modifier = modifier
            .size(STEP_BUTTON)
            .obtalioCard(
                shape = CircleShape,
                line = if (enabled) colors.lineStrong else colors.line,
                lift = false,
            )
            .semantics(mergeDescendants = false) {
                this.contentDescription = contentDescription
                role = Role.Button
                // When enabled, accessibility services get a click action that steps once and
                // reports it as handled. When disabled, the node is marked disabled and has no
                // click action.
                if (enabled) onClick { step(); true } else disabled()
            }
            .pointerInput(enabled) {
                // When disabled, the block installs no gesture detector, so touches do nothing.
                if (enabled) {
                    // The first step fires on press-down, before release, so a plain tap is
                    // exactly one step.
                    detectTapGestures(
                        onPress = {
                            step()
                            coroutineScope {
                                // Keep stepping while held, faster each time down to the floor.
                                val repeater = launch {
                                    // Example timeline: press at 0 ms steps once; if still held,
                                    // steps follow at 450, 590, 713 and 821 ms, and so on. A
                                    // release before 450 ms cancels the repeater, so only the
                                    // first step happens.
                                    delay(REPEAT_START_MS)
                                    var interval = REPEAT_FIRST_MS
                                    while (true) {
                                        step()
                                        delay(interval)
                                        interval = (interval * REPEAT_SPEEDUP).toLong()
                                            .coerceAtLeast(REPEAT_FASTEST_MS)
                                    }
                                }
                                // Returns on release or when the gesture is cancelled. Cancelling
                                // the repeater then lets coroutineScope complete, so no stepping
                                // outlives the press.
                                tryAwaitRelease()
                                repeater.cancel()
                            }
                        },
                    )
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The glyph tint also follows enabled, matching the border.
        GlyphIcon(
            glyph = glyph,
            tint = if (enabled) colors.accent else colors.glyphFaint,
            size = IconSize.inline,
        )
    }
}

/**
 * The hero control: one large centred value, unit beneath, with
 * "−" on the left and "+" on the right at ≥48dp. The value column is
 * a live region, with minus/plus as separately labelled buttons.
 */
@Composable
internal fun HeroStepper(
    value: String,
    unit: String?,
    onMinus: () -> Unit,
    onPlus: () -> Unit,
    canMinus: Boolean,
    canPlus: Boolean,
    minusDescription: String,
    plusDescription: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        StepButton(
            glyph = Glyph.MINUS,
            contentDescription = minusDescription,
            enabled = canMinus,
            onStep = onMinus,
        )
        // Weight 1f gives the value column all the width left between the two 48dp buttons. The
        // polite live region announces the value and unit together when they change.
        Column(
            modifier = Modifier
                .weight(1f)
                .semantics { liveRegion = LiveRegionMode.Polite },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = value,
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
            )
            // With a null unit, only the value line is drawn.
            if (unit != null) {
                Text(
                    text = unit,
                    style = MaterialTheme.typography.bodyMedium,
                    color = ObtalioTheme.colors.textSoft,
                )
            }
        }
        StepButton(
            glyph = Glyph.PLUS,
            contentDescription = plusDescription,
            enabled = canPlus,
            onStep = onPlus,
        )
    }
}

/**
 * One compact row of a multi-unit value — labelled minus/value/plus at
 * ≥48dp. [wrap] makes the range circular.
 */
@Composable
internal fun UnitStepperRow(
    label: String,
    value: Int,
    onValue: (Int) -> Unit,
    range: IntRange,
    modifier: Modifier = Modifier,
    wrap: Boolean = false,
    format: (Int) -> String = { it.toString() },
    enabled: Boolean = true,
) {
    // Moves by exactly one and resolves overshoot. For range 0..23 with wrap, 23 + 1 gives 0 and 0
    // − 1 gives 23. Without wrap, an out-of-range result returns the current value unchanged.
    fun stepped(delta: Int): Int {
        val next = value + delta
        return when {
            next in range -> next
            wrap && next > range.last -> range.first
            wrap -> range.last
            else -> value
        }
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes the remaining width, which pushes the minus, value and plus controls to
        // the trailing edge.
        Text(
            text = label,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f),
        )
        // Without wrap, minus is disabled at range.first and plus at range.last. With wrap, both
        // stay enabled whenever the row is enabled.
        StepButton(
            glyph = Glyph.MINUS,
            contentDescription = stringResource(R.string.picker_step_less, label),
            enabled = enabled && (wrap || value > range.first),
            onStep = { onValue(stepped(-1)) },
        )
        // The minimum width stops a short value from pulling the plus button inward.
        Text(
            text = format(value),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .widthIn(min = VALUE_WIDTH)
                .semantics { liveRegion = LiveRegionMode.Polite },
        )
        StepButton(
            glyph = Glyph.PLUS,
            contentDescription = stringResource(R.string.picker_step_more, label),
            enabled = enabled && (wrap || value < range.last),
            onStep = { onValue(stepped(+1)) },
        )
    }
}

/**
 * A duration in minutes, picked as hours and minutes and clamped to
 * [minMinutes]..[maxMinutes].
 */
@Composable
internal fun MinutesPicker(
    minutes: Int,
    onMinutes: (Int) -> Unit,
    presets: List<Int>,
    modifier: Modifier = Modifier,
    minMinutes: Int = 1,
    maxMinutes: Int = 24 * 60 - 1,
) {
    // Example: 135 minutes splits into 2 hours and 15 minutes.
    val hours = minutes / 60
    val mins = minutes % 60
    ObtalioCard(modifier = modifier.fillMaxWidth()) {
        Summary(durationWords(days = 0, hours = hours, minutes = mins))
        // Each row rebuilds the total from the other row's current part and clamps it. For
        // example, at 0 h 1 m, stepping minutes down gives 0, which is coerced back to minMinutes,
        // 1. The hours range top is maxMinutes / 60, which is 23 by default.
        UnitStepperRow(
            label = stringResource(R.string.picker_hours),
            value = hours,
            onValue = { h -> onMinutes((h * 60 + mins).coerceIn(minMinutes, maxMinutes)) },
            range = 0..(maxMinutes / 60),
        )
        RowGap()
        UnitStepperRow(
            label = stringResource(R.string.picker_minutes),
            value = mins,
            onValue = { m -> onMinutes((hours * 60 + m).coerceIn(minMinutes, maxMinutes)) },
            range = 0 until 60,
        )
        // Only presets within the allowed bounds are shown. A chip is selected when it equals the
        // whole minute count.
        Presets(
            values = presets.filter { it in minMinutes..maxMinutes },
            current = minutes,
            onPick = onMinutes,
            label = { durationWords(days = 0, hours = it / 60, minutes = it % 60) },
        )
    }
}

/**
 * A duration picked as days, hours and minutes. Presets are given in
 * minutes (days × 1440 + hours × 60 + minutes).
 */
@Composable
internal fun DurationPicker(
    days: Int,
    hours: Int,
    minutes: Int,
    onChange: (days: Int, hours: Int, minutes: Int) -> Unit,
    presets: List<Int>,
    modifier: Modifier = Modifier,
    maxDays: Int = 3_650,
) {
    // Used only to mark the matching preset; for example 1 d 2 h 5 m gives 1440 + 120 + 5 = 1565.
    val total = days * 1_440 + hours * 60 + minutes
    ObtalioCard(modifier = modifier.fillMaxWidth()) {
        Summary(durationWords(days, hours, minutes))
        // Each row passes the other two parts through unchanged. Hours and minutes are bounded by
        // their rows and never carry into the next unit.
        UnitStepperRow(
            label = stringResource(R.string.picker_days),
            value = days,
            onValue = { d -> onChange(d, hours, minutes) },
            range = 0..maxDays,
        )
        RowGap()
        UnitStepperRow(
            label = stringResource(R.string.picker_hours),
            value = hours,
            onValue = { h -> onChange(days, h, minutes) },
            range = 0..23,
        )
        RowGap()
        UnitStepperRow(
            label = stringResource(R.string.picker_minutes),
            value = minutes,
            onValue = { m -> onChange(days, hours, m) },
            range = 0..59,
        )
        // A preset in minutes is split back into units; for example 1565 gives 1 day, 125 / 60 = 2
        // hours and 5 minutes.
        Presets(
            values = presets,
            current = total,
            onPick = { chosen ->
                onChange(chosen / 1_440, (chosen % 1_440) / 60, chosen % 60)
            },
            label = { durationWords(it / 1_440, (it % 1_440) / 60, it % 60) },
        )
    }
}

/**
 * A time of day as minutes since midnight, picked with wrapping hour and
 * minute rows; [format] renders the clock reading.
 */
@Composable
internal fun TimeOfDayPicker(
    minuteOfDay: Int,
    onMinuteOfDay: (Int) -> Unit,
    format: (Int) -> String,
    modifier: Modifier = Modifier,
) {
    // Example: minute of day 450 splits into hour 7 and minute 30.
    val hours = minuteOfDay / 60
    val minutes = minuteOfDay % 60
    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        Summary(format(minuteOfDay))
        // The hour row formats hour × 60, a time on the hour, with the caller's format and then
        // strips ":mm". For example, hour 7 formats 420, giving "07:00", which becomes "07".
        UnitStepperRow(
            label = stringResource(R.string.picker_hour),
            value = hours,
            onValue = { onMinuteOfDay(it * 60 + minutes) },
            range = 0..23,
            wrap = true,
            format = { total -> format(total * 60).replace(CLOCK_MINUTES, "") },
        )
        RowGap()
        // Locale.ROOT keeps ASCII digits whatever the device locale; 5 shows as "05".
        UnitStepperRow(
            label = stringResource(R.string.picker_minute),
            value = minutes,
            onValue = { onMinuteOfDay(hours * 60 + it) },
            range = 0 until 60,
            wrap = true,
            format = { "%02d".format(Locale.ROOT, it) },
        )
        // Picking a chip keeps the hour; for example at 7:10, picking 30 gives 7 × 60 + 30 = 450.
        Presets(
            values = TIME_MINUTE_PRESETS,
            current = minutes,
            onPick = { onMinuteOfDay(hours * 60 + it) },
            label = { format(hours * 60 + it) },
        )
    }
}

/**
 * One human duration reading — the live summary above the stepper rows.
 * Zero days and hours are omitted; an everything-zero duration still
 * reads as one minutes unit. Composed from plural strings per unit and
 * joined pairwise with the join string.
 */
@Composable
internal fun durationWords(days: Int, hours: Int, minutes: Int): String {
    // Minutes are added when nonzero or when nothing else was added. So 0/0/0 reads as zero
    // minutes, 1 d 0 h 0 m reads as days alone, and the list is never empty, which reduce
    // requires.
    val parts = buildList {
        if (days > 0) {
            add(pluralStringResource(R.plurals.picker_days_count, days, days.toString()))
        }
        if (hours > 0) {
            add(pluralStringResource(R.plurals.picker_hours_count, hours, hours.toString()))
        }
        if (minutes > 0 || isEmpty()) {
            add(pluralStringResource(R.plurals.picker_minutes_count, minutes, minutes.toString()))
        }
    }
    val connector = stringResource(R.string.picker_duration_join)
    // Folds from the left: three parts a, b, c become join(join(a, b), c). The join string must
    // therefore take two arguments.
    return parts.reduce { head, tail -> connector.format(head, tail) }
}

/** The live value reading above the stepper rows. */
@Composable
private fun Summary(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.headlineSmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onSurface,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .semantics { liveRegion = LiveRegionMode.Polite },
    )
    // Fixed gap between the summary and the first stepper row.
    Box(Modifier.size(Spacing.sm))
}

/** Hairline between stepper rows. */
@Composable
private fun RowGap() {
    // Placed only between consecutive rows, never after the last.
    HorizontalDivider(color = ObtalioTheme.colors.hairline)
}

/** Quick-pick chips for common values. */
@Composable
private fun Presets(
    values: List<Int>,
    current: Int,
    onPick: (Int) -> Unit,
    label: @Composable (Int) -> String,
) {
    // With no values, nothing is drawn, not even the leading gap.
    if (values.isEmpty()) return
    Box(Modifier.size(Spacing.sm))
    // Labels and selection flags are index-aligned with values, and the tapped index maps back to
    // its value. Duplicate values would show as several selected chips.
    ToggleChips(
        values.map { label(it) },
        values.map { it == current },
        { index -> onPick(values[index]) },
    )
}
