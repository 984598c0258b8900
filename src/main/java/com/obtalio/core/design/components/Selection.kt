package com.obtalio.core.design.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.obtalio.core.design.Border
import com.obtalio.core.design.IconSize
import com.obtalio.core.design.LocalReduceMotion
import com.obtalio.core.design.R
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioColors
import com.obtalio.core.design.ObtalioTheme

/** Family: Selection — toggles, pickers, duration/mode choices, the segmented selectors and the switch.
 *  `SealChip` is file-private. */

private const val CHECK_RATIO = 0.62f // check-mark glyph size as a fraction of its circle
private const val CHOSEN_RIM_ALPHA = 0.5f
private const val DISABLED_ALPHA = 0.38f
private const val SWITCH_MILLIS = 200
private val CHIP_HEIGHT = 36.dp
private val MODE_GLYPH_TILE = 48.dp

/** The shared label style a [SegmentTrack] fits to its cells; null outside a track. */
private val LocalSegmentLabelStyle = staticCompositionLocalOf<TextStyle?> { null }

/**
 * The same inset is used as the track padding and as the gap between cells; the cell width formula
 * relies on this.
 */
private val SEGMENT_INSET = 4.dp
private val SWITCH_WIDTH = 50.dp
private val SWITCH_HEIGHT = 30.dp
private val THUMB = 26.dp
private val THUMB_OFF_DAY = 20.dp
private val THUMB_REST = 2.dp
/**
 * Checked travel leaves the same 2-dp gap at the far end as THUMB_REST does at the start: 50 − 26
 * − 2 = 22 dp.
 */
private val THUMB_TRAVEL = 22.dp
private val SELECT_MARK = 26.dp

/** A tappable seal built on [FilterChip]. The chip owns its rim and colours; the seal only adds the
 *  single-line `labelMedium` label and the 36-dp minimum height. */
@Composable
private fun SealChip(label: String, selected: Boolean, onClick: () -> Unit, enabled: Boolean = true) {
    val c = ObtalioTheme.colors
    val scheme = MaterialTheme.colorScheme
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label, maxLines = 1, style = MaterialTheme.typography.labelMedium) },
        modifier = Modifier.heightIn(min = CHIP_HEIGHT),
        enabled = enabled,
        shape = Shapes.pill,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = scheme.surface,
            labelColor = c.textSoft,
            disabledContainerColor = scheme.surface,
            disabledLabelColor = c.textTertiary,
            selectedContainerColor = c.accentTint,
            disabledSelectedContainerColor = c.accentTint,
            selectedLabelColor = c.accent,
        ),
        // Every rim is a hairline; a picked seal gets a half-alpha accent rim, disabled seals use
        // the hairline / line roles.
        border = FilterChipDefaults.filterChipBorder(
            enabled = enabled,
            selected = selected,
            borderColor = c.line,
            selectedBorderColor = c.accent.copy(alpha = CHOSEN_RIM_ALPHA),
            disabledBorderColor = c.hairline,
            disabledSelectedBorderColor = c.line,
            borderWidth = Border.hairline,
            selectedBorderWidth = Border.hairline,
        ),
    )
}

@Composable
fun DurationChips(
    options: List<Int>,
    selectedMinutes: Int?,
    otherSelected: Boolean,
    onSelect: (Int) -> Unit,
    onOther: () -> Unit,
    modifier: Modifier = Modifier,
) {
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        options.forEach { min ->
            SealChip(stringResource(R.string.study_minutes_chip, min.toString()),
                selected = !otherSelected && selectedMinutes == min, onClick = { onSelect(min) })
        }
        // The "other" seal always comes last, after all the preset durations.
        SealChip(stringResource(R.string.study_other), selected = otherSelected, onClick = onOther)
    }
}

/** A row of toggleable seals built on the SealChip family — for multi-select lists (e.g. weekdays).
 *  Wraps to multiple lines and uses the denser [Spacing.xs] gap. Each flag is independent; a missing
 *  flag reads as off.
 *  Disabled state is owned by the underlying [FilterChip]; the row applies no extra alpha, which would
 *  double-dim the chips. */
@Composable
fun ToggleChips(
    labels: List<String>,
    selected: List<Boolean>,
    onToggle: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        labels.forEachIndexed { i, label ->
            SealChip(label, selected = selected.getOrElse(i) { false }, onClick = { onToggle(i) }, enabled = enabled)
        }
    }
}

/** The mode picker as a row of glyph-only circular tiles ([MODE_GLYPHS], [MODE_GLYPH_TILE]). The selected
 *  mode wears the [ObtalioColors.accentTint] fill, an accent [Border.focus] rim and an accent glyph; the others
 *  are neutral (surface fill, hairline line rim, onSurfaceVariant glyph). */
@Composable
fun ModeGlyphPicker(
    selected: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = ObtalioTheme.colors
    val scheme = MaterialTheme.colorScheme
    // `selectableGroup` gives the row its radio-group semantics; each tile below adds `selectable(Role.RadioButton)`.
    FlowRow(
        modifier = modifier.fillMaxWidth().selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        MODE_GLYPHS.forEach { (key, glyph) ->
            val on = key == selected
            // Each tile fades its fill and glyph tint over 100 ms whenever the selection moves.
            val fill by animateColorAsState(if (on) c.accentTint else scheme.surface, tween(100), label = "modeGlyphPlate")
            val tint by animateColorAsState(if (on) c.accent else scheme.onSurfaceVariant, tween(100), label = "modeGlyphTint")
            Box(
                modifier = Modifier
                    .size(MODE_GLYPH_TILE)
                    .clip(CircleShape)
                    .background(fill)
                    .border(if (on) Border.focus else Border.hairline, if (on) c.accent else c.line, CircleShape)
                    .selectable(selected = on, role = Role.RadioButton, onClick = { onSelect(key) }),
                contentAlignment = Alignment.Center,
            ) {
                GlyphIcon(glyph, tint = tint, size = IconSize.inline)
            }
        }
    }
}

/** An exclusive-choice row built on the SealChip family; exactly one seal is selected.
 *  [enabled] = false dims every seal and stops it receiving events. */
@Composable
fun ChoiceChips(
    labels: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.xs), verticalAlignment = Alignment.Top) {
        labels.forEachIndexed { i, label ->
            SealChip(label, selected = i == selectedIndex, onClick = { onSelect(i) }, enabled = enabled)
        }
    }
}

/** The segment track colours; inside a card the dark track sits on the background instead of the surface. */
fun segmentPalette(colors: ObtalioColors, scheme: ColorScheme, inCard: Boolean = false): SegmentPalette =
    SegmentPalette(
        if (!colors.dark) scheme.surfaceContainerHighest else if (inCard) scheme.background else scheme.surface,
        colors.line,
        if (colors.dark) scheme.surfaceContainerHighest else scheme.surface,
        if (colors.dark) colors.accent.copy(alpha = CHOSEN_RIM_ALPHA) else colors.lineStrong,
        colors.accent,
        scheme.onSurfaceVariant,
    )

/** A two-option segmented selector; [danger] paints the end option in the danger role when chosen. */
@Composable
fun TwoWaySegment(
    startLabel: String,
    endLabel: String,
    endSelected: Boolean,
    onSelect: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    danger: Boolean = false,
    enabled: Boolean = true,
    inCard: Boolean = false,
) {
    SegmentTrack(listOf(startLabel, endLabel), modifier, inCard) {
        // The start half is selected whenever the end half is not, and it never takes the danger
        // colours.
        SegmentHalf(startLabel, selected = !endSelected, danger = false, enabled = enabled,
            onClick = { onSelect(false) }, modifier = Modifier.weight(1f))
        SegmentHalf(endLabel, selected = endSelected, danger = danger, enabled = enabled,
            onClick = { onSelect(true) }, modifier = Modifier.weight(1f))
    }
}

/** A segmented selector over [labels]; [proportional] sizes each segment by its label width. */
@Composable
fun SegmentRow(
    labels: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    inCard: Boolean = false,
    proportional: Boolean = false,
) {
    // Row weights only matter relative to each other, so pixel widths can be used directly. With
    // labels of 40 px and 80 px and 48 px of padding, the weights are 88 and 128, giving 88/216
    // and 128/216 of the row.
    val weights = if (proportional) labelWeights(labels) else List(labels.size) { 1f }
    SegmentTrack(labels, modifier, inCard) {
        labels.forEachIndexed { i, label ->
            SegmentHalf(label, selected = i == selectedIndex, danger = false, enabled = enabled,
                onClick = { onSelect(i) }, modifier = Modifier.weight(weights[i]))
        }
    }
}

/** Each label's measured single-line width plus horizontal padding, used as a row weight. */
@Composable
private fun labelWeights(labels: List<String>): List<Float> {
    val measurer = rememberTextMeasurer()
    val style = MaterialTheme.typography.labelMedium
    val pad = with(LocalDensity.current) { (Spacing.md * 2).toPx() }
    // The widths are measured again only when the style, the labels, the measurer or the
    // density-dependent padding change.
    return remember(style, labels, measurer, pad) {
        labels.map { measurer.measure(it, style, maxLines = 1).size.width + pad }
    }
}

/** The pill track hosting segments; fits one shared label style to the narrowest equal cell. */
@Composable
fun SegmentTrack(
    labels: List<String>,
    modifier: Modifier = Modifier,
    inCard: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    val palette = segmentPalette(ObtalioTheme.colors, MaterialTheme.colorScheme, inCard)
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // An empty label list would otherwise divide by zero.
        val count = labels.size.coerceAtLeast(1)
        val base = MaterialTheme.typography.labelMedium
        // Width of one equal cell once the inset is taken off both outer edges and each gap
        // between cells. With 300 dp and two labels: (300 − 4 × 3) / 2 = 144 dp.
        val cell = (maxWidth - SEGMENT_INSET * (count + 1)) / count
        // Takes off the segment's own horizontal padding and the track's rim on both sides, so the
        // shared style fits the space the text actually gets. All labels use one style, so no
        // segment's text ends up larger than its neighbours'.
        val style = rememberSharedFitStyle(labels, base, cell - Spacing.xs * 2f - Border.hairline * 2f)
        CompositionLocalProvider(LocalSegmentLabelStyle provides style) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(Spacing.touchTarget)
                    .clip(Shapes.pill)
                    .background(palette.track)
                    .border(Border.hairline, palette.trackLine, Shapes.pill)
                    .padding(SEGMENT_INSET)
                    .selectableGroup(),
                horizontalArrangement = Arrangement.spacedBy(SEGMENT_INSET),
            ) {
                content()
            }
        }
    }
}

/** One radio segment inside a [SegmentTrack]. */
@Composable
fun SegmentHalf(
    label: String,
    selected: Boolean,
    danger: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = ObtalioTheme.colors
    val scheme = MaterialTheme.colorScheme
    // This palette is built without inCard because inCard only changes the track fill, which a
    // segment never reads.
    val palette = segmentPalette(c, scheme)
    val surface = if (selected && danger) {
        // A chosen danger segment is drawn without a shadow. The ordinary chosen segment keeps the
        // default.
        Modifier.obtalioCard(Shapes.pill, c.danger, c.dangerStrong, lift = false)
    } else if (selected) {
        Modifier.obtalioCard(Shapes.pill, palette.chosen, palette.chosenLine)
    } else {
        Modifier.clip(Shapes.pill)
    }
    val ink = if (selected && danger) scheme.onError else if (selected) palette.chosenInk else palette.idleInk
    Box(
        modifier = modifier
            .fillMaxHeight()
            .then(surface)
            .selectable(selected = selected, enabled = enabled, role = Role.RadioButton, onClick = onClick)
            .alpha(if (enabled) 1f else DISABLED_ALPHA)
            .padding(horizontal = Spacing.xs),
        contentAlignment = Alignment.Center,
    ) {
        // Falls back to the plain label style when the segment is used outside a SegmentTrack.
        val style = LocalSegmentLabelStyle.current ?: MaterialTheme.typography.labelMedium
        Text(
            label,
            color = ink,
            autoSize = fittedLabelAutoSize(style.fontSize),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = style,
        )
    }
}

/** The app switch; a null [onCheckedChange] renders it without toggle semantics. */
@Composable
fun ObtalioSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val c = ObtalioTheme.colors
    val scheme = MaterialTheme.colorScheme
    val dark = c.dark
    // With reduce-motion on, a zero-length tween makes the thumb jump straight to its end position
    // and size.
    val spec = tween<Dp>(if (LocalReduceMotion.current) 0 else SWITCH_MILLIS)
    // In light mode the off thumb is smaller; keep it centred on the resting position.
    val offSize = if (!dark) THUMB_OFF_DAY else THUMB
    // The thumb grows from 20 to 26 dp when checked in light mode. In dark mode both sizes match,
    // so only the position animates.
    val thumbSize by animateDpAsState(if (checked) THUMB else offSize, spec, label = "switchThumbSize")
    // The light-mode off thumb is smaller, so it is pushed right by half the size difference to
    // stay centred where a full thumb would rest: 2 + (26 − 20) / 2 = 5 dp in light mode, and 2 dp
    // in dark mode where both sizes are 26 dp.
    val offX = THUMB_REST + (THUMB - offSize) / 2
    val thumbX by animateDpAsState(if (checked) THUMB_TRAVEL else offX, spec, label = "switchThumb")
    val rim = if (checked) {
        // An edge colour with zero alpha would draw no rim at all, so the fill colour is used as
        // the rim instead.
        if (c.accentFillEdge.alpha == 0f) c.accentFill else c.accentFillEdge
    } else if (!dark) {
        c.glyphFaint
    } else {
        c.line
    }
    // With no callback, the switch gets no toggle semantics and ignores taps. It only shows
    // `checked`.
    val toggle = if (onCheckedChange != null) {
        Modifier.toggleable(value = checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange)
    } else {
        Modifier
    }
    Box(
        modifier.minimumInteractiveComponentSize().then(toggle).alpha(if (enabled) 1f else DISABLED_ALPHA),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .size(SWITCH_WIDTH, SWITCH_HEIGHT)
                .clip(Shapes.pill)
                .background(if (checked) c.accentFill else scheme.surfaceContainerHighest)
                .border(if (!dark && !checked) Border.focus else Border.hairline, rim, Shapes.pill),
            contentAlignment = Alignment.CenterStart,
        ) {
            Box(
                Modifier
                    .offset(x = thumbX)
                    .size(thumbSize)
                    .clip(CircleShape)
                    .background(
                        if (checked) c.onAccentFill else if (!dark) c.glyphFaint else scheme.onSurfaceVariant
                    )
            )
        }
    }
}

/** A circular selection mark: a filled accent circle with a check when selected, a faint ring otherwise. */
@Composable
fun SelectMark(selected: Boolean, modifier: Modifier = Modifier, size: Dp = SELECT_MARK) {
    val c = ObtalioTheme.colors
    // Same fallback as the switch: an invisible edge colour is replaced by the fill colour.
    val edge = if (c.accentFillEdge.alpha == 0f) c.accentFill else c.accentFillEdge
    Box(
        modifier
            .size(size)
            .clip(CircleShape)
            .then(
                if (selected) {
                    Modifier
                        .background(c.accentFill)
                        .border(Border.hairline, if (!c.dark) c.accent else edge, CircleShape)
                } else {
                    Modifier.border(Border.focus, c.glyphFaint, CircleShape)
                }
            ),
        contentAlignment = Alignment.Center,
    ) {
        if (selected) {
            // The check scales with the mark. At the default 26 dp it is 26 × 0.62 = 16.12 dp.
            GlyphIcon(Glyph.CHECK, tint = c.onAccentFill, size = CHECK_RATIO * size)
        }
    }
}
