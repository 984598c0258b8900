package com.obtalio.core.design.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obtalio.core.design.Border
import com.obtalio.core.design.IconSize
import com.obtalio.core.design.Motion
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme

// Shared card primitives: the status chip, the mode tile, the hero card, the settings card,
// and the stat tile and strip, each laid out once on the frosted card surface.

private const val CHIP_RIM_ALPHA = 0.28f
private const val DIMMED_ALPHA = 0.55f
private const val HERO_RIM_ALPHA = 0.35f
private const val STAT_VALUE_LINES = 2
private val CHIP_PADDING_H = 14.dp
private val CHIP_PADDING_V = 7.dp
private val MODE_TILE_BADGE = 36.dp
private val MODE_TILE_PADDING_V = 14.dp
private val MODE_TILE_GAP = 10.dp
private val ACTIVE_DOT = 6.dp
private val STRIP_DIVIDER = 44.dp
private val ALERT_DOT = 5.dp

@Composable
fun StateChip(text: String, tone: StateChipTone, modifier: Modifier = Modifier, glyph: Glyph? = null) {
    val c = ObtalioTheme.colors
    // The when is exhaustive over the tones, so a new tone will not compile until it is given a
    // colour here.
    val toneColor = when (tone) {
        StateChipTone.PROTECTED -> c.brand
        StateChipTone.TRIAL -> c.info
        StateChipTone.EXPIRING -> c.warning
        StateChipTone.GRACE -> c.danger
    }
    // Clip comes before background so the fill follows the pill; the border is drawn on the same
    // pill shape.
    Row(
        modifier
            .clip(Shapes.pill)
            .background(MaterialTheme.colorScheme.surface)
            .border(Border.hairline, toneColor.copy(alpha = CHIP_RIM_ALPHA), Shapes.pill)
            .padding(horizontal = CHIP_PADDING_H, vertical = CHIP_PADDING_V),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        // A glyph replaces the dot rather than joining it; both take the tone colour.
        if (glyph != null) GlyphIcon(glyph, tint = toneColor, size = IconSize.small) else GlowDot(toneColor)
        Text(text, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.labelMedium, maxLines = 1)
    }
}

/**
 * A tappable tile for the dashboard grid: a badged [glyph], the [name], and the [action] line
 * beneath it. [active] adds a small dot beside the badge; [dimmed] fades the badge and softens
 * the action line's colour.
 */
@Composable
fun ModeTile(name: String, action: String, glyph: Glyph, onClick: () -> Unit, modifier: Modifier = Modifier, active: Boolean = false, dimmed: Boolean = false) {
    val c = ObtalioTheme.colors
    val scheme = MaterialTheme.colorScheme
    val ink = if (dimmed) c.textSoft else c.accent
    Column(
        modifier
            .obtalioCard()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Spacing.sm, vertical = MODE_TILE_PADDING_V),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            GlyphBadge(
                glyph,
                tint = if (dimmed) scheme.onSurfaceVariant else c.accent,
                fill = if (c.dark) scheme.surfaceContainerHigh else c.accentTint,
                modifier = Modifier.alpha(if (dimmed) DIMMED_ALPHA else 1f),
                size = MODE_TILE_BADGE,
            )
            // The spacer is added only with the dot, so an inactive tile's badge has no trailing
            // gap.
            if (active) {
                Spacer(Modifier.width(Spacing.xs))
                GlowDot(c.accent, size = ACTIVE_DOT)
            }
        }
        Spacer(Modifier.height(MODE_TILE_GAP))
        // Auto-sized by whole words so the name fits the tile in at most two lines.
        Text(
            name,
            color = scheme.onSurface,
            autoSize = WholeWordsAutoSize(MaterialTheme.typography.titleSmall.fontSize),
            maxLines = 2,
            style = MaterialTheme.typography.titleSmall,
        )
        // Reserve at least one gap-height of slack above the action line even on the shortest tile,
        // so the two lines never run flush together.
        Spacer(Modifier.weight(1f).heightIn(min = MODE_TILE_GAP))
        Text(
            action,
            color = ink,
            autoSize = WholeWordsAutoSize(MaterialTheme.typography.labelMedium.fontSize),
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * A hero card: a ringed [glyph] badge beside the [title] and an optional line of [detail], in a
 * bordered card. [accent] tints the card rim and the badge rim; [detail] may be null.
 */
@Composable
fun StatusHeroCard(title: String, detail: String?, accent: Color, modifier: Modifier = Modifier, glyph: (@Composable () -> Unit)? = null) {
    val c = ObtalioTheme.colors
    Row(
        modifier
            .fillMaxWidth()
            .obtalioCard(line = accent.copy(alpha = HERO_RIM_ALPHA))
            .semantics(mergeDescendants = false) { isTraversalGroup = true }
            .padding(Spacing.cardPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.md),
    ) {
        Box(
            Modifier
                .size(IconSize.badge)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                .border(Border.hairline, accent.copy(alpha = HERO_RIM_ALPHA), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // With no glyph the ringed circle is still drawn, empty, so the text keeps the same
            // offset.
            glyph?.invoke()
        }
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.xxs)) {
            Text(title, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleLarge)
            // A null detail drops the line and its spacing, leaving the title alone beside the
            // badge.
            if (detail != null) {
                Text(detail, color = c.textSoft, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * A frosted [obtalioCard] whose title sits on one line and whose [content] stacks beneath it. The
 * rim and the leading [glyph] take [accent] when one is given; both are animated so a change
 * recolours the card softly rather than snapping.
 *
 * [headerAlpha] fades ONLY the header row (glyph + title) while the [content] keeps full strength.
 * Defaults to fully opaque.
 */
@Composable
fun SettingsCard(title: String, modifier: Modifier = Modifier, glyph: Glyph? = null, accent: Color = Color.Unspecified, trailing: (@Composable () -> Unit)? = null, onClick: (() -> Unit)? = null, headerAlpha: Float = 1f, content: @Composable ColumnScope.() -> Unit) {
    val c = ObtalioTheme.colors
    val line = MaterialTheme.colorScheme.outlineVariant
    // A given accent other than the outline colour tints the rim and the glyph.
    val tinted = accent != Color.Unspecified && accent != line
    // Rim colour, glyph tint and rim width share one 100 ms tween and easing, so a tint change
    // moves all three together instead of letting the width jump ahead of the colour.
    val rim by animateColorAsState(if (tinted) accent else c.line, tween(100, easing = Motion.rise), label = "settingsRim")
    // The glyph takes the accent at full opacity even when the accent is translucent; only the rim
    // keeps the accent's own alpha.
    val iconTint by animateColorAsState(if (tinted) accent.copy(alpha = 1f) else c.accent, tween(100, easing = Motion.rise), label = "settingsGlyph")
    val weight by animateDpAsState(if (tinted) Border.focus else Border.hairline, tween(100, easing = Motion.rise), label = "settingsRimWidth")
    val base = modifier.fillMaxWidth().obtalioCard(line = rim, lineWidth = weight)
    // Clickable sits before padding and semantics, so the tap target covers the whole card,
    // padding included.
    val tapped = if (onClick != null) base.clickable(role = Role.Button, onClick = onClick) else base
    Column(
        // Group the header and content as one traversal unit for screen readers.
        tapped.semantics(mergeDescendants = false) { isTraversalGroup = true }.padding(Spacing.cardPadding),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            // Only the header fades (Modifier.alpha = graphicsLayer over just this row) so the
            // content stays at full strength.
            Modifier
                .fillMaxWidth()
                .then(if (headerAlpha < 1f) Modifier.alpha(headerAlpha) else Modifier),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            if (glyph != null) GlyphBadge(glyph, tint = iconTint)
            // Ellipsize rather than wrap so the title stays on one line.
            Text(
                title,
                modifier = Modifier.weight(1f).semantics(mergeDescendants = false) { heading() },
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            trailing?.invoke()
        }
        content()
    }
}

/**
 * A single figure over its [title], inside the same frosted card as every other card. [alert]
 * draws the figure in the danger colour.
 */
@Composable
fun StatTile(value: String, title: String, modifier: Modifier = Modifier, alert: Boolean = false) {
    Column(
        modifier
            .obtalioCard()
            // Fold the figure and its title into one node so a tile is spoken as a single
            // "value, title" rather than two bare fragments.
            .semantics(mergeDescendants = true) { }
            .padding(horizontal = Spacing.sm, vertical = Spacing.md),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        // StatTile passes no dim, so an alert tile always shows its figure in the danger colour.
        StatValue(value, alert = alert, dim = false)
        Text(
            title,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = ObtalioTheme.textStyles.caption,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * A row of [StatItem]s in one card, split by hairline dividers. [dim] recesses every figure and
 * hides the alert dots.
 */
@Composable
fun StatStrip(stats: List<StatItem>, modifier: Modifier = Modifier, dim: Boolean = false) {
    Row(
        modifier
            .fillMaxWidth()
            .obtalioCard()
            .padding(vertical = Spacing.lg),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // An empty list still draws the card with its vertical padding but no columns.
        stats.forEachIndexed { i, stat ->
            if (i > 0) {
                // Centred on its own so the fixed-height divider stays mid-row while the columns
                // stay top-aligned.
                Box(Modifier.align(Alignment.CenterVertically).size(width = Border.hairline, height = STRIP_DIVIDER).background(ObtalioTheme.colors.line))
            }
            // Every column gets weight 1, so all items share the width equally whatever the length
            // of their text.
            Column(Modifier.weight(1f).semantics(mergeDescendants = true) { }, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                StatValue(stat.value, stat.alert, dim)
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The dot follows the same rule as the figure: with dim set, an alert item
                    // shows neither the danger colour nor the dot.
                    if (stat.alert && !dim) GlowDot(ObtalioTheme.colors.danger, size = ALERT_DOT)
                    Text(
                        stat.label,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = ObtalioTheme.textStyles.caption,
                        textAlign = TextAlign.Center,
                        // Up to two lines, then ellipsized.
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * The figure both [StatTile] and [StatStrip] draw, centred and auto-sized to fit its space.
 */
@Composable
private fun StatValue(value: String, alert: Boolean, dim: Boolean) {
    val t = ObtalioTheme.textStyles.numeral
    // Dim is checked before alert, so a dimmed figure is never drawn in the danger colour even
    // when its item is flagged.
    val ink = when {
        dim -> MaterialTheme.colorScheme.onSurfaceVariant
        alert -> ObtalioTheme.colors.danger
        else -> MaterialTheme.colorScheme.onSurface
    }
    // The figure may wrap to two lines before it is ellipsized.
    Text(
        value,
        color = ink,
        autoSize = fittedFigureAutoSize(t.fontSize),
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = STAT_VALUE_LINES,
        style = t,
    )
}
