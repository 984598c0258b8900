package com.obtalio.core.design.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.obtalio.core.design.Border
import com.obtalio.core.design.IconSize
import com.obtalio.core.design.R
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/** Alpha of the day ghost button's brand-coloured rim (night uses `lineStrong`). */
private const val DAY_GHOST_RIM_ALPHA = 0.5f

/** Line cap for [HoldToCommitButton]'s label. */
private const val HOLD_LABEL_LINES = 2

/** The pill `minWidth` candidate is `PILL_MIN_ASPECT × height`. */
const val PILL_MIN_ASPECT = 1.5f

/** The full-width button's horizontal padding. */
private val BUTTON_PADDING = 28.dp

/** The busy spinner's diameter. */
private val SPINNER = 22.dp

/** The busy spinner's stroke. */
private val SPINNER_STROKE = 2.dp

/** The compact ghost button's `minHeight`. */
private val COMPACT_GHOST_HEIGHT = 40.dp

/** The compact ghost button's vertical padding. */
private val COMPACT_GHOST_VERTICAL_PADDING = 4.dp

/** The icon glyph button's default glyph size. */
private val GLYPH_BUTTON_GLYPH = 22.dp

/** The hold-to-commit button's minimum height. */
private val HOLD_HEIGHT = 56.dp

/** The hold-to-commit lock glyph's size. */
private val HOLD_GLYPH = 18.dp

/**
 * The filled gradient pill — the screen's primary action. `danger` swaps to
 * the negative fill; when disabled the fill is `surfaceContainerHighest` with
 * `onSurfaceVariant` ink. Labels fit on one line with ellipsis; `busy` swaps
 * the label for a spinner.
 *
 * @param danger the destructive fill instead of the brand fill.
 * @param busy swaps the label for a spinner and disables clicks.
 * @param glyph an optional leading glyph, gap `xs`.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    danger: Boolean = false,
    busy: Boolean = false,
    glyph: Glyph? = null
) {
    val colors = ObtalioTheme.colors
    val scheme = MaterialTheme.colorScheme
    // Busy blocks clicks the same way disabled does, but it keeps the enabled colours.
    val interactive = enabled && !busy
    // Disabled, danger and brand variants each pick their fill, ink and rim.
    val fill: Brush
    val ink: Color
    val edge: Color
    when {
        // Checked before `danger`, so a disabled danger button gets the neutral fill. A busy
        // button keeps its variant fill.
        !enabled -> {
            // A flat fill is written as a two-stop gradient because a Compose gradient needs at
            // least two colours. This also gives all three branches the same `Brush` type.
            fill = Brush.verticalGradient(List(2) { scheme.surfaceContainerHighest })
            ink = scheme.onSurfaceVariant
            edge = colors.line
        }
        danger -> {
            fill = Brush.verticalGradient(List(2) { colors.danger })
            ink = scheme.onError
            edge = Color.Transparent
        }
        else -> {
            fill = Brush.verticalGradient(colors.accentFillRamp)
            ink = colors.onAccentFill
            edge = colors.accentFillEdge
        }
    }
    // The clip comes before the background so the fill takes the pill shape. Padding comes last,
    // so it narrows only the content and not the clickable area.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(Spacing.buttonHeight)
            .clip(Shapes.pill)
            .background(fill)
            .border(Border.hairline, edge, Shapes.pill)
            .clickable(
                enabled = interactive,
                role = Role.Button,
                onClick = onClick
            )
            .semantics {
                // A busy button shows only a spinner; the contentDescription
                // keeps the label announced.
                if (busy) contentDescription = text
            }
            .padding(horizontal = BUTTON_PADDING),
        contentAlignment = Alignment.Center
    ) {
        // The spinner takes the variant's ink so it stays legible on the fill.
        if (busy) {
            CircularProgressIndicator(
                modifier = Modifier.size(SPINNER),
                color = ink,
                strokeWidth = SPINNER_STROKE
            )
        } else {
            ButtonLabel(label = text, ink = ink, glyph = glyph, glyphSize = IconSize.inline)
        }
    }
}

/** The single-line ellipsized label + optional leading glyph. */
@Composable
private fun ButtonLabel(label: String, ink: Color, glyph: Glyph?, glyphSize: androidx.compose.ui.unit.Dp) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (glyph != null) GlyphIcon(glyph, null, ink, glyphSize)
        Text(
            text = label,
            color = ink,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * The bordered (transparent fill) ghost button — secondary/safe action.
 * Always bordered (rim `lineStrong` at night, the brand at 50% alpha by day).
 * Labels fit on one line with ellipsis.
 *
 * @param color the label ink; `Unspecified` resolves `onSurface`.
 * @param glyph an optional leading glyph, gap `xs`.
 * @param fillWidth the full-width pill at the button height (the default) vs
 *   the compact pill of at least 40 dp height at its natural width.
 */
@Composable
fun GhostButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    fillWidth: Boolean = true,
    color: Color = Color.Unspecified,
    glyph: Glyph? = null
) {
    val colors = ObtalioTheme.colors
    val scheme = MaterialTheme.colorScheme
    // Disabled rims use `line`; enabled rims use `lineStrong` at night and the
    // brand colour at half alpha by day.
    val rim = when {
        // Disabled is checked first, so a disabled ghost keeps the `line` rim in both themes.
        !enabled -> colors.line
        colors.dark -> colors.lineStrong
        else -> colors.brand.copy(alpha = DAY_GHOST_RIM_ALPHA)
    }
    // Full width pairs a fixed button height with `fillMaxWidth`. Compact pairs the interactive
    // minimum size with a 40 dp minimum height, then widens to the pill aspect.
    val sizing = modifier
        .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier.minimumInteractiveComponentSize())
        .then(
            if (fillWidth) Modifier.height(Spacing.buttonHeight)
            else Modifier.heightIn(min = COMPACT_GHOST_HEIGHT)
        )
        .then(if (!fillWidth) Modifier.pillProportions() else Modifier)
    OutlinedButton(
        onClick = onClick,
        modifier = sizing,
        enabled = enabled,
        shape = Shapes.pill,
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = if (color == Color.Unspecified) scheme.onSurface else color,
            disabledContentColor = colors.textTertiary
        ),
        border = BorderStroke(Border.hairline, rim),
        contentPadding = if (fillWidth) PaddingValues(horizontal = BUTTON_PADDING)
        else PaddingValues(horizontal = Spacing.md, vertical = COMPACT_GHOST_VERTICAL_PADDING)
    ) {
        if (glyph != null) {
            GlyphIcon(
                glyph,
                null,
                LocalContentColor.current,
                if (fillWidth) IconSize.inline else IconSize.small
            )
            Spacer(Modifier.width(Spacing.xs))
        }
        Text(
            text = text,
            style = if (fillWidth) MaterialTheme.typography.labelLarge else MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Widens the measured content to at least `PILL_MIN_ASPECT × minHeight`,
 * kept within the incoming width constraints.
 */
private fun Modifier.pillProportions(): Modifier = layout { measurable, constraints ->
    val minWidth = pillMinWidth(constraints.minHeight, constraints.minWidth, constraints.maxWidth)
    // Only the minimum width is raised. The node reports the child's own size and places it at the
    // origin.
    val placeable = measurable.measure(constraints.copy(minWidth = minWidth))
    layout(placeable.width, placeable.height) { placeable.place(0, 0) }
}

/**
 * The pill's minimum width: [PILL_MIN_ASPECT] × [height], coerced into
 * [minWidth]..[maxWidth].
 */
fun pillMinWidth(height: Int, minWidth: Int, maxWidth: Int): Int {
    // For example, a 40 px minimum height gives 60 px, which is then held inside the incoming
    // constraints. A minimum height of 0 yields `minWidth`. Compose constraints keep min ≤ max, so
    // `coerceIn` gets a valid range.
    val chosen = (height * PILL_MIN_ASPECT).roundToInt().coerceIn(minWidth, maxWidth)
    return chosen
}

/** The flat bordered circle glyph button — shared by the icon-only family. */
@Composable
fun CircleIconButton(
    glyph: Glyph,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = Color.Unspecified,
    size: androidx.compose.ui.unit.Dp = Spacing.touchTarget,
    glyphSize: androidx.compose.ui.unit.Dp = IconSize.inline
) {
    val scheme = MaterialTheme.colorScheme
    val colors = ObtalioTheme.colors
    // Disabled overrides any caller tint with the faint glyph colour.
    val resolvedTint = when {
        !enabled -> colors.glyphFaint
        tint == Color.Unspecified -> scheme.onSurface
        else -> tint
    }
    Box(
        modifier = modifier
            .size(size)
            .obtalioCard(
                CircleShape,
                line = if (enabled) colors.lineStrong else colors.line
            )
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center
    ) {
        // The glyph carries no description of its own; the Box's `contentDescription` is what gets
        // announced.
        GlyphIcon(glyph, null, resolvedTint, glyphSize)
    }
}

/**
 * The icon-only circle button with a 22 dp glyph by default, a required
 * `contentDescription`, and the resting ink `onSurfaceVariant`.
 *
 * @param contentDescription the semantics content description.
 * @param tint the glyph ink; `Unspecified` resolves `onSurfaceVariant`.
 * @param size the hit-target frame, not the glyph.
 */
@Composable
fun GlyphButton(
    glyph: Glyph,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = Color.Unspecified,
    size: androidx.compose.ui.unit.Dp = Spacing.touchTarget,
    glyphSize: androidx.compose.ui.unit.Dp = GLYPH_BUTTON_GLYPH
) {
    // Resolved here so this button's resting ink is `onSurfaceVariant` rather than the `onSurface`
    // default of `CircleIconButton`.
    val resolvedTint = if (tint == Color.Unspecified) {
        MaterialTheme.colorScheme.onSurfaceVariant
    } else {
        tint
    }
    CircleIconButton(
        glyph = glyph,
        contentDescription = contentDescription,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        tint = resolvedTint,
        size = size,
        glyphSize = glyphSize
    )
}

/**
 * The text-only button — labelLarge ink, no border. `textTertiary` is the
 * disabled ink; an unspecified `color` resolves `onSurfaceVariant`.
 */
@Composable
fun TextAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color = Color.Unspecified
) {
    val colors = ObtalioTheme.colors
    val scheme = MaterialTheme.colorScheme
    val ink = when {
        !enabled -> colors.textTertiary
        color == Color.Unspecified -> scheme.onSurfaceVariant
        else -> color
    }
    // The minimum height keeps the touch target even for short text. The clip comes before
    // `clickable` so the ripple is pill-shaped.
    Box(
        modifier = modifier
            .heightIn(min = Spacing.touchTarget)
            .clip(Shapes.pill)
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .padding(horizontal = Spacing.lg, vertical = Spacing.sm),
        contentAlignment = Alignment.Center
    ) {
        // No line cap, so long text wraps and grows the button's height.
        Text(text = text, color = ink, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * The two-phase irreversible commit. Holding the button fills a bar across
 * it; two paths commit independently:
 * 1. **Press and hold** — once the fill completes, [onCommit] fires once
 *    (one-shot, reset on disable→enable).
 * 2. **Accessibility two-tap** — a `CustomAccessibilityAction` whose first
 *    invocation arms the button without committing; the second fires
 *    [onCommit].
 *
 * The label is drawn twice — in the resting ink and, clipped to the filled
 * part, in the ink that sits on the fill. The label is capped to 2 lines.
 *
 * @param description the button's content description, when given.
 */
@Composable
fun HoldToCommitButton(
    label: String,
    onCommit: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    danger: Boolean = false,
    description: String? = null
) {
    val colors = ObtalioTheme.colors
    val scheme = MaterialTheme.colorScheme
    val progress = remember { Animatable(0f) }
    val pressed = remember { androidx.compose.runtime.mutableStateOf(false) }
    val committed = remember { androidx.compose.runtime.mutableStateOf(false) }
    // Two-tap state: the first CustomAccessibilityAction flips `armed`
    // instead of committing; the second fires onCommit.
    val armed = remember { androidx.compose.runtime.mutableStateOf(false) }
    // Holds the previous `enabled` value for the re-enable check below.
    val lastEnabled = remember { androidx.compose.runtime.mutableStateOf(enabled) }
    // Resolve strings at composition — stringResource is @Composable and cannot
    // run from the plain semantics {} lambda.
    val confirmLabel = stringResource(R.string.commit_hold_alt)
    val commitLabel = stringResource(R.string.commit_commit)
    // Restarted on every press toggle: fills while pressed, else reverses the fill.
    androidx.compose.runtime.LaunchedEffect(pressed.value, enabled) {
        // Each change of `pressed` or `enabled` cancels the running effect and starts a new one.
        // Releasing the button therefore stops an in-progress fill, and this branch runs the bar
        // back to 0 over 200 ms. A committed button also drains here and never refills.
        if (!pressed.value || !enabled || committed.value) {
            progress.animateTo(0f, tween(200))
            return@LaunchedEffect
        }
        // The fill runs on the RealTimeHold context.
        withContext(RealTimeHold) { holdProgress(progress) }
        // Only a bar that is full when `holdProgress` returns commits. A release cancels the
        // coroutine before this check is reached.
        if (progress.value >= 1f) {
            // Set before `onCommit` so the recomposition it triggers drops the hold gestures and
            // the two-tap action. That makes each path fire once per enable cycle.
            committed.value = true
            onCommit()
        }
    }
    // Reset the one-shot on disable→enable so it can commit again.
    androidx.compose.runtime.LaunchedEffect(enabled) {
        // Resets only on a false→true edge. `lastEnabled` starts equal to `enabled`, so the first
        // composition never counts as a re-enable.
        if (enabled && !lastEnabled.value) {
            committed.value = false
            armed.value = false
        }
        lastEnabled.value = enabled
    }
    // Reading `committed.value` here recomposes on commit, so the custom action disappears once
    // either path has fired.
    val canCommitTwoTap = enabled && !committed.value
    val accent = if (danger) colors.danger else colors.commit
    val brush = Brush.verticalGradient(if (danger) List(2) { colors.danger } else colors.brandFill)
    // The label ink over the fill.
    val overlapInk = if (danger) scheme.onError else colors.onBrandFill
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = HOLD_HEIGHT)
            .clip(Shapes.pill)
            .background(scheme.surfaceContainerHigh)
            .drawBehind {
                // The fill width follows progress. For example, a 300 px wide box at progress 0.4
                // fills 120 px; in RTL that fill starts at x = 180.
                val fillWidth = size.width * progress.value
                // RTL grows the hold fill from the right edge.
                val left = if (layoutDirection == LayoutDirection.Rtl) size.width - fillWidth else 0f
                drawRect(
                    brush = brush,
                    topLeft = androidx.compose.ui.geometry.Offset(left, 0f),
                    size = androidx.compose.ui.geometry.Size(fillWidth, size.height)
                )
            }
            .border(Border.focus, if (enabled) accent else colors.line, Shapes.pill)
            .pointerInput(enabled, committed.value) {
                // No hold gestures once committed.
                if (enabled && !committed.value) {
                    // `tryAwaitRelease` returns on both release and gesture cancellation, and the
                    // finally also covers this block being cancelled, so `pressed` always drops
                    // back to false and the fill reverses. The `pointerInput` keys restart this
                    // block, leaving no detector once the button is disabled or committed.
                    detectTapGestures(onPress = {
                        pressed.value = true
                        try {
                            tryAwaitRelease()
                        } finally {
                            pressed.value = false
                        }
                    })
                }
            }
            .semantics {
                if (description != null) this.contentDescription = description
                // Marks the node disabled for accessibility services, since the hold path uses
                // `pointerInput` rather than `clickable`.
                if (!enabled) disabled()
                // The two-tap action, advertised only while eligible; its
                // label shows the next step.
                if (canCommitTwoTap) {
                    // Before arming, the action is labelled with the confirm string. After arming,
                    // it carries the commit string, so the announcement names the next step.
                    customActions = listOf(
                        CustomAccessibilityAction(if (!armed.value) confirmLabel else commitLabel) {
                            // Checked again at invocation time, because the action can run after
                            // state has moved on. Returning false reports the action as not
                            // handled.
                            if (enabled && !committed.value) {
                                if (armed.value) {
                                    // Flagged before the callback so a third invocation hits the
                                    // false branch instead of committing twice.
                                    committed.value = true
                                    onCommit()
                                } else {
                                    armed.value = true
                                }
                                true
                            } else {
                                // Disabled or already committed: no commit.
                                false
                            }
                        }
                    )
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // The resting layer, drawn under the overlay. The overlay clears its semantics, so the
        // label is read once.
        HoldLabel(
            label,
            if (!enabled) colors.textTertiary else accent,
            Modifier
                .fillMaxWidth()
                .heightIn(min = HOLD_HEIGHT)
                .padding(horizontal = Spacing.lg, vertical = Spacing.xs)
        )
        // The overlap layer, painted only over the filled part via the same
        // start-edge rule as drawBehind's fill (RTL anchor + clip).
        HoldLabel(
            label,
            overlapInk,
            Modifier
                .matchParentSize()
                .padding(horizontal = Spacing.lg, vertical = Spacing.xs)
                .clearAndSetSemantics { }
                .drawWithContent {
                    // The clip is computed from this layer's own size with the same RTL rule. At
                    // progress 0 the clip is empty and only the resting label shows.
                    val fillWidth = size.width * progress.value
                    val left = if (layoutDirection == LayoutDirection.Rtl) size.width - fillWidth else 0f
                    clipRect(left, 0f, left + fillWidth, size.height) {
                        this@drawWithContent.drawContent()
                    }
                }
        )
    }
}

/**
 * The commit button's label face — lock glyph + label, drawn the same way in
 * both layers so only the colour differs.
 */
@Composable
private fun HoldLabel(label: String, color: Color, modifier: Modifier) {
    // Both layers use this one layout so the overlay sits exactly on the resting label. Styling
    // changes must apply to both.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        GlyphIcon(Glyph.LOCK, null, color, HOLD_GLYPH)
        Text(
            text = label,
            color = color,
            style = MaterialTheme.typography.labelLarge,
            textAlign = TextAlign.Center,
            maxLines = HOLD_LABEL_LINES,
            softWrap = true
        )
    }
}
