/*
 * Renders the footer of a lock wall. When there are apps to show, it draws a heading chosen by the
 * wall's kind, then a card holding a lazy grid of tappable app tiles. With no apps, only the
 * column's bottom padding is left. wallFootHeight works out the same layout's height from the
 * theme's line heights scaled by the font scale, so its sums must keep step with the paddings and
 * sizes used in WallFoot and WallTile. Each tap is handed back through the caller's callback, and
 * a depleted app is dimmed and badged.
 */
package com.obtalio.children.ui.lock

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obtalio.children.R
import com.obtalio.children.ui.apps.AllowedAppUi
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.components.AppIcon
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.GlyphBadge
import com.obtalio.core.design.components.obtalioCard

/**
 * The wall's footer: the apps this window keeps open, shown as a grid of tiles under a heading.
 */
@Composable
internal fun WallFoot(
        wall: ModeWall,
        tiles: List<AllowedAppUi>,
        onTapApp: (AllowedAppUi) -> Unit,
) {
    val kind = wall.kind
    Column(
            modifier = Modifier.fillMaxWidth().padding(bottom = Spacing.sm),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // An empty list draws nothing but the bottom padding, which is why wallFootHeight(false)
        // returns just that gap.
        if (tiles.isNotEmpty()) {
            // SLEEP walls get the sleep heading, and every other kind gets the study heading. The
            // heading semantics let screen readers jump to the list.
            Text(
                    text =
                            stringResource(
                                    if (kind == WallKind.SLEEP) R.string.sleep_allowed_during_sleep
                                    else R.string.study_allowed_apps
                            ),
                    style = MaterialTheme.typography.labelLarge,
                    color = ObtalioTheme.colors.textSoft,
                    modifier = Modifier.padding(bottom = Spacing.sm).semantics { heading() },
            )
            // weight(1f, fill = false) caps the card at the space the parent column leaves, but
            // lets it stay shorter when the tiles need less.
            Box(modifier = Modifier.weight(1f, fill = false).fillMaxWidth().obtalioCard()) {
                // SpreadCells gets the tile count and the 78dp floor and returns the grid's column
                // setup.
                val columns = SpreadCells(tiles.size, TILE_MIN_WIDTH)
                LazyVerticalGrid(
                        columns = columns,
                        contentPadding =
                                PaddingValues(horizontal = Spacing.xs, vertical = Spacing.md),
                        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
                ) {
                    // Package names serve as item keys, so each package may appear only once in
                    // tiles; the lazy grid rejects a repeated key.
                    items(tiles, key = { it.packageName }) { app -> WallTile(app, onTapApp) }
                }
            }
        }
    }
}

/**
 * Height the footer takes: just the bottom gap without tiles, otherwise the gap, the heading line
 * with its padding, and one row of tiles inside the grid's vertical padding.
 */
@Composable
fun wallFootHeight(hasTiles: Boolean): Dp {
    val gap = Spacing.sm
    if (!hasTiles) return gap
    // Theme line heights are in sp, so they are turned into dp here using the current font scale.
    val fontScale = LocalDensity.current.fontScale
    val headingLine = scaledLine(MaterialTheme.typography.labelLarge.lineHeight, fontScale)
    val nameLine = scaledLine(ObtalioTheme.textStyles.caption.lineHeight, fontScale)
    // Mirrors WallTile from top to bottom: the column's top padding, the 52dp icon, the spacer,
    // one caption line, then the column's bottom padding.
    val tile = Spacing.xs + TILE_ICON + Spacing.xs + nameLine + Spacing.xs
    // The grid adds its vertical content padding above and below a single row of tiles.
    val grid = Spacing.md * 2 + tile
    // The total is the bottom gap, the heading line, the heading's bottom padding and the grid.
    return gap + headingLine + Spacing.sm + grid
}

/** Tile column floor. */
private val TILE_MIN_WIDTH = 78.dp

/**
 * Used both to draw the icon and in wallFootHeight, so the footer height follows any change to it.
 */
private val TILE_ICON = 52.dp

/**
 * Size of the clock badge drawn on a depleted app's icon.
 */
private val SPENT_BADGE = 22.dp

/**
 * Shifts the badge this far right and down, past the icon's bottom-right corner.
 */
private val SPENT_BADGE_NUDGE = 4.dp

/** Icon alpha for a spent app. */
private const val SPENT_ALPHA = 0.38f

/**
 * A tile: icon on top, name beneath. A spent app is dimmed and gets a clock badge on the icon.
 */
@Composable
private fun WallTile(app: AllowedAppUi, onTap: (AllowedAppUi) -> Unit) {
    // Resolved here because stringResource is composable and cannot be called inside the semantics
    // block.
    val spentHint = stringResource(R.string.apps_time_up)
    Column(
            modifier =
                    Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(Shapes.tile))
                            .clickable(role = Role.Button) { onTap(app) }
                            .semantics { if (app.depleted) stateDescription = spentHint }
                            .padding(vertical = Spacing.xs),
            horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The clock lands on the icon's own corner, not under the label.
        Box {
            // A depleted app's icon is drawn at 0.38 alpha; the badge sits outside that modifier
            // and stays fully opaque.
            AppIcon(
                    packageName = app.packageName,
                    png = app.iconPng,
                    modifier = if (app.depleted) Modifier.alpha(SPENT_ALPHA) else Modifier,
                    size = TILE_ICON,
            )
            // The badge is drawn only for depleted apps.
            if (app.depleted) {
                GlyphBadge(
                        glyph = Glyph.CLOCK,
                        modifier =
                                Modifier.align(Alignment.BottomEnd)
                                        .offset(x = SPENT_BADGE_NUDGE, y = SPENT_BADGE_NUDGE),
                        size = SPENT_BADGE,
                )
            }
        }
        // This gap appears in wallFootHeight as well, so changing it changes the footer height.
        Spacer(Modifier.height(Spacing.xs))
        // shownName gets the unknown-app string as its fallback. Capping the name at one
        // ellipsized line keeps each tile one caption line tall, which is what wallFootHeight
        // assumes.
        Text(
                text = app.shownName(stringResource(R.string.app_unknown)),
                style = ObtalioTheme.textStyles.caption,
                color = if (app.depleted) ObtalioTheme.colors.textSoft else MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = Spacing.xxs),
        )
    }
}
