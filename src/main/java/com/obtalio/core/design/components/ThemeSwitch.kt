package com.obtalio.core.design.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obtalio.core.design.R

/** The three-way theme selector: System / Light / Dark.
 *  Selecting a segment calls [onSelect] with its value, only when a different one is chosen. */
@Composable
fun ThemeSwitch(
    current: String,
    onSelect: (String) -> Unit,
    systemValue: String,
    lightValue: String,
    darkValue: String,
    modifier: Modifier = Modifier,
    inCard: Boolean = false,
) {
    val systemLabel = stringResource(R.string.theme_system)
    val lightLabel = stringResource(R.string.theme_light)
    val darkLabel = stringResource(R.string.theme_dark)
    SegmentTrack(
        labels = listOf(systemLabel, lightLabel, darkLabel),
        modifier = modifier,
        inCard = inCard,
    ) {
        // Segment order must match the labels list above: System, Light, Dark.
        ThemeOption(systemValue, systemLabel, current, onSelect, Modifier.weight(1f))
        ThemeOption(lightValue, lightLabel, current, onSelect, Modifier.weight(1f))
        ThemeOption(darkValue, darkLabel, current, onSelect, Modifier.weight(1f))
    }
}

@Composable
private fun ThemeOption(
    value: String,
    label: String,
    current: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // If current equals none of the three values, no segment shows as selected.
    val selected = value == current
    // Tapping the already selected segment does nothing, so onSelect never fires for a repeat
    // choice.
    SegmentHalf(
        label = label,
        selected = selected,
        false,
        true,
        onClick = { if (!selected) onSelect(value) },
        modifier = modifier,
    )
}
