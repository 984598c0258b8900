/*
 * Two composables for a kiosk surface: a fixed-size launcher tile and a full-screen lock-screen
 * layout. Both take their colors from the mode palette, so they follow whatever palette the
 * surrounding composition provides. LauncherTile reads LocalModePalette.current directly, while
 * LockScreenScaffold takes a palette parameter that defaults to it. The scaffold stacks brand
 * word, optional banner, title, bordered card and optional footer in one centered column, and it
 * always invokes the caller's slots in that order.
 */
package com.obtalio.core.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obtalio.core.design.Border
import com.obtalio.core.design.LocalModePalette
import com.obtalio.core.design.ModePalette
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing

/**
 * A kiosk-launcher button: an optional icon over a centered [label].
 * Label color is pinned to [ModePalette.text].
 */
@Composable
fun LauncherTile(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    /** Optional icon, centered in a 40dp box. */
    icon: @Composable (() -> Unit)? = null,
) {
    // The palette is read once per composition, and the container color, border and label color
    // all derive from it.
    val p = LocalModePalette.current

    // Passing onClick to Card makes the whole 96dp tile the click target. size(96.dp) is chained
    // after the caller's modifier, so a size the caller already set constrains it first.
    Card(
        onClick = onClick,
        modifier = modifier.size(96.dp),
        shape = RoundedCornerShape(Shapes.md),
        colors = CardDefaults.cardColors(containerColor = p.surface),
        // Hairline outer rule in text at ~15% — the brand "thread".
        border = BorderStroke(Border.hairline, p.text.copy(alpha = 0.15f)),
        elevation = obtalioCardElevation(),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(Spacing.sm),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The 40dp box is laid out even when icon is null, so labels sit at the same height on
            // tiles with and without icons.
            Box(
                modifier = Modifier.size(40.dp),
                contentAlignment = Alignment.Center,
            ) {
                icon?.invoke()
            }
            // No maxLines is set, so a long label wraps within the tile width left after
            // Spacing.sm padding.
            Text(
                text = label,
                color = p.text,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

private const val TILE_THREAD_ALPHA = 0.15f

@Composable
fun LockScreenScaffold(
    /** Brand word, always shown. */
    brandWord: String,
    /** Big calm title. */
    title: String,
    modifier: Modifier = Modifier,
    palette: ModePalette = LocalModePalette.current,
    /** Optional banner shown under the brand word. */
    banner: @Composable (() -> Unit)? = null,
    /** Card content, shown in an accent-bordered surface. */
    card: @Composable () -> Unit,
    /** Small support line. */
    footer: @Composable (() -> Unit)? = null,
) {
    // The background is painted before the padding, so the lockGutter margin also shows
    // palette.ground.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(palette.ground)
            .padding(Spacing.lockGutter),
        contentAlignment = Alignment.TopStart,
    ) {
        // spacedBy puts Spacing.xl between the children that are actually emitted and centers the
        // whole group vertically. A null banner or footer emits nothing and adds no gap.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(Spacing.xl, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = brandWord,
                color = palette.accent,
                style = MaterialTheme.typography.titleMedium,
            )
            banner?.invoke()
            Text(
                text = title,
                color = palette.text,
                style = MaterialTheme.typography.headlineLarge,
                textAlign = TextAlign.Center,
            )
            // This border is a 1dp accent line at 25% alpha, unlike the tile's hairline in text
            // color.
            Surface(
                shape = RoundedCornerShape(Shapes.xl),
                color = palette.surface,
                border = BorderStroke(1.dp, palette.accent.copy(alpha = 0.25f)),
            ) {
                Box(
                    modifier = Modifier.padding(horizontal = Spacing.lg, vertical = Spacing.xl),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The Surface wraps to the card content, which sits top-start inside the lg/xl
                    // padding.
                    card()
                }
            }
            footer?.invoke()
        }
    }
}
