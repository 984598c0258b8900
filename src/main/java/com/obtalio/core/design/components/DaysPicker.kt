package com.obtalio.core.design.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import com.obtalio.core.design.R
import com.obtalio.core.design.Spacing

/** Smallest selectable span. */
private const val MIN_DAYS = 1

/** Largest span offered — roughly ten years. */
private const val MAX_DAYS = 3_650

/** Quick-pick spans shown as chips below the stepper. */
private val DAY_PRESETS = listOf(7, 14, 30, 60, 90, 180, 365)

/**
 * **DaysPicker** — stepper plus quick presets that picks a number of **days**.
 *
 * The stepper shows the number with its plural-correct unit and steps by one day within
 * [minDays]..[maxDays]; the chips jump straight to a preset span.
 *
 * @param modifier applied to the outer container.
 * @param minDays smallest span selectable.
 * @param maxDays largest span selectable.
 */
@Composable
fun DaysPicker(
    days: Int,
    onDays: (Int) -> Unit,
    modifier: Modifier = Modifier,
    minDays: Int = MIN_DAYS,
    maxDays: Int = MAX_DAYS,
    enabled: Boolean = true,
) {
    ObtalioCard(modifier = modifier.fillMaxWidth()) {
        // Each step is clamped to minDays..maxDays and the button at a bound is disabled, so a
        // press never leaves the span. A days value passed in from outside the span is not pulled
        // back.
        HeroStepper(
            value = days.toString(),
            unit = pluralStringResource(R.plurals.picker_days_unit, days),
            onMinus = { onDays((days - 1).coerceAtLeast(minDays)) },
            onPlus = { onDays((days + 1).coerceAtMost(maxDays)) },
            canMinus = enabled && days > minDays,
            canPlus = enabled && days < maxDays,
            minusDescription = stringResource(R.string.picker_days_fewer),
            plusDescription = stringResource(R.string.picker_days_more),
        )

        Spacer(Modifier.height(Spacing.sm))

        // Only presets that fall inside the allowed span are offered, so a tighter min/max never
        // lets a chip select an out-of-range value.
        val presets = DAY_PRESETS.filter { it in minDays..maxDays }
        // A chip shows as selected only when days equals its preset, so a value like 45 highlights
        // none. The index maps back through the filtered list: with minDays 30, chip 0 is 30.
        ToggleChips(
            labels = presets.map { pluralStringResource(R.plurals.picker_days_count, it, it.toString()) },
            selected = presets.map { it == days },
            onToggle = { onDays(presets[it]) },
            enabled = enabled,
        )
    }
}
