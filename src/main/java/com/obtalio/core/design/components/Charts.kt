package com.obtalio.core.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min

import com.obtalio.core.design.ObtalioTheme

/** Largest share of a day's slot width that its bar may take. */
private const val BAR_MAX_SHARE = 0.6f

/** Smallest bar height, as a share of the chart height, so a quiet day still shows a stub. */
private const val MIN_FRACTION = 0.03f

/** Default height of the bar area. */
private val CHART_HEIGHT = 120.dp

/**
 * Widest a bar may be. Narrow slots shrink it further.
 */
private val BAR_WIDTH = 24.dp

/** Gap between a bar and its label. */
private val LABEL_GAP = 10.dp

/** Width held back from each day's slot when fitting the labels to it. */
private val LABEL_BREATH = 4.dp

private val BAR_SHAPE = RoundedCornerShape(
    topStart = 12.dp, topEnd = 12.dp,
    bottomStart = 4.dp, bottomEnd = 4.dp,
)

/**
 * Weekly bar chart: every bar is one flat fill in the faint glyph colour, and the chosen one is drawn
 * with the foil when the accent is the brand colour itself, or with the accent ramp otherwise.
 */
@Composable
fun SealWeekBars(
    days: List<WeekBar>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    chartHeight: Dp = CHART_HEIGHT,
) {
    val colors = ObtalioTheme.colors
    // A gradient needs at least two colours, so the faint colour is repeated to give a flat fill
    // of the same Brush type as the chosen one.
    val idle = Brush.verticalGradient(List(2) { colors.glyphFaint })
    // Foil when the accent is the brand colour itself, the accent ramp otherwise.
    val chosen = Brush.verticalGradient(
        if (colors.accent == colors.brand) colors.foil else colors.accentFillRamp,
    )
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // Floored at one so an empty list doesn't divide by zero. For example, 350dp across 7 days
        // gives a 50dp slot.
        val slot = maxWidth / days.size.coerceAtLeast(1)
        // One size for the whole axis, fitted against this row's actual slots.
        val fitStyle = rememberSharedFitStyle(
            days.map(WeekBar::label),
            ObtalioTheme.textStyles.tab,
            slot - LABEL_BREATH,
        )
        WeekBarsRow(
            days,
            selectedIndex,
            onSelect,
            chartHeight,
            min(BAR_WIDTH, slot * BAR_MAX_SHARE),
            fitStyle,
            idle,
            chosen,
        )
    }
}

@Composable
private fun WeekBarsRow(
    days: List<WeekBar>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    chartHeight: Dp,
    barWidth: Dp,
    labelStyle: TextStyle,
    idle: Brush,
    chosen: Brush,
) {
    val colors = ObtalioTheme.colors
    Row(
        Modifier.fillMaxWidth().selectableGroup(),
        // One shared baseline: bars are grown from it rather than centred, so the axis reads
        // as a single line of data with labels hanging off it.
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom,
    ) {
        days.forEachIndexed { index, bar ->
            val selected = index == selectedIndex
            // The equal weights make each column exactly one slot wide, matching the width the
            // label style was fitted against above.
            Column(
                Modifier
                    .weight(1f)
                    .selectable(
                        selected = selected,
                        onClick = { onSelect(index) },
                        role = Role.RadioButton,
                    )
                    // The bar owns its announcement; the label reports nothing (below), so this
                    // is the whole of the column's voice.
                    .semantics { contentDescription = bar.description ?: bar.label },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The fixed-height box keeps every label on the same line whatever its bar's
                // height.
                Box(Modifier.height(chartHeight), contentAlignment = Alignment.BottomCenter) {
                    // The fraction is clamped to 0.03–1, so a zero day still shows a 3.6dp stub at
                    // the default 120dp and a value above 1 never outgrows its box.
                    Box(
                        Modifier
                            .width(barWidth)
                            .height(chartHeight * bar.fraction.coerceIn(MIN_FRACTION, 1f))
                            .clip(BAR_SHAPE)
                            .background(if (selected) chosen else idle),
                    )
                }
                Spacer(Modifier.height(LABEL_GAP))
                // The label stays on one line, relying on the shared fitted size to keep it inside
                // its slot.
                Text(
                    bar.label,
                    // The label is a visual echo of the bar's own description: reading it too
                    // would announce every day twice.
                    Modifier.clearAndSetSemantics { },
                    color = if (selected) colors.accent else MaterialTheme.colorScheme.onSurfaceVariant,
                    softWrap = false,
                    maxLines = 1,
                    style = labelStyle,
                )
            }
        }
    }
}
