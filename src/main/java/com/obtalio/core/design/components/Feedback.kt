package com.obtalio.core.design.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obtalio.core.design.Border
import com.obtalio.core.design.IconSize
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme
import kotlinx.coroutines.delay

/** Diameter of the offline-strip status dot. */
private val OFFLINE_DOT = 6.dp

/** Height of one [PermissionRow]. */
private val PERMISSION_ROW_HEIGHT = 64.dp

/** Size of the success check-mark disc shown on a granted [PermissionRow]. */
private val CHECK_DISC = 24.dp

/** Pixel size of the check glyph drawn inside the [CHECK_DISC] success disc. */
private val CHECK_GLYPH = 15.dp

/** Minimum height of [PermissionRow]'s trailing grant button. */
private val GRANT_BUTTON_HEIGHT = 36.dp

/**
 * Reserved vertical space for the async-load placeholder ([LoadingBlock]) — sized so a screen's
 * list doesn't jump height when the spinner swaps for real content.
 */
private val LOADING_BLOCK_HEIGHT = 120.dp

/** Offline-mode indicator strip. */
@Composable
fun OfflineStrip(text: String, modifier: Modifier = Modifier) {
    // The outer Box spans the full width only to centre the pill, which itself wraps its content.
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The first padding acts as an outer margin around the pill. The padding after the border
        // sets the inner spacing, which is asymmetric: a smaller start inset beside the dot and a
        // larger end inset after the text.
        Row(
            modifier = Modifier
                .padding(vertical = Spacing.xxs)
                .clip(Shapes.pill)
                .background(MaterialTheme.colorScheme.surface)
                .border(Border.hairline, ObtalioTheme.colors.line, Shapes.pill)
                .padding(start = Spacing.xs, top = Spacing.xxs, end = Spacing.md, bottom = Spacing.xxs),
            horizontalArrangement = Arrangement.spacedBy(Spacing.xxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GlowDot(color = MaterialTheme.colorScheme.onSurfaceVariant, size = OFFLINE_DOT)
            Text(
                text = text,
                color = ObtalioTheme.colors.textSoft,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * One line of a permission checklist: a permission [title] on the start edge and its trailing
 * state on the end edge — a tonal grant button ([grantLabel]) while [granted] is still false, or a
 * success check-mark disc once it is. While not granted, the whole row also triggers [onGrant].
 */
@Composable
fun PermissionRow(
    title: String,
    granted: Boolean,
    grantLabel: String,
    onGrant: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = ObtalioTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(PERMISSION_ROW_HEIGHT)
            .clickable(enabled = !granted) { onGrant() }
            .padding(horizontal = Spacing.md),
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = ObtalioTheme.textStyles.rowTitle,
        )
        if (granted) {
            Box(
                modifier = Modifier.size(CHECK_DISC).clip(CircleShape).background(colors.success),
                contentAlignment = Alignment.Center,
            ) {
                GlyphIcon(Glyph.CHECK, tint = MaterialTheme.colorScheme.background, size = CHECK_GLYPH)
            }
        } else {
            // The button handles its own taps, so tapping it calls onGrant once rather than also
            // triggering the row's clickable.
            FilledTonalButton(
                onClick = onGrant,
                modifier = Modifier.heightIn(min = GRANT_BUTTON_HEIGHT),
                shape = Shapes.pill,
                colors = ButtonDefaults.filledTonalButtonColors(
                    containerColor = colors.accentTint,
                    contentColor = colors.accent,
                ),
            ) {
                Text(grantLabel, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

/**
 * Placeholder for an async-loading region (a list, a grid, a detail panel): a centred `--accent`
 * spinner sits in a fixed-height block so the layout doesn't jump when content lands.
 * [FullScreenLoader] is the screen-sized sibling used before any structure exists.
 */
@Composable
fun LoadingBlock(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxWidth().height(LOADING_BLOCK_HEIGHT),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = ObtalioTheme.colors.accent)
    }
}

/**
 * Screen-sized loading placeholder — a centred `--accent` spinner on the full `--bg` surface, for
 * a whole screen that has no structure to reserve yet.
 */
@Composable
fun FullScreenLoader(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = ObtalioTheme.colors.accent)
    }
}

/**
 * Centred empty/status state: a [GlyphBadge] above a text-soft [title]. Layout only; hardcodes no
 * user-facing string. When [actionLabel] and [onAction] are both supplied it renders a
 * [GhostButton] below the copy.
 */
@Composable
fun EmptyState(
    title: String,
    modifier: Modifier = Modifier,
    glyph: Glyph? = Glyph.SHIELD,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = Spacing.xxl),
        verticalArrangement = Arrangement.spacedBy(Spacing.md),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (glyph != null) GlyphBadge(
            glyph = glyph,
            size = IconSize.emptyBadge,
            tint = ObtalioTheme.colors.accent,
        )
        Text(
            text = title,
            color = ObtalioTheme.colors.textSoft,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        // The action is shown only when both the label and the callback are non-null. Either one
        // alone renders nothing.
        if (actionLabel != null && onAction != null) {
            GhostButton(text = actionLabel, onClick = onAction, fillWidth = false)
        }
    }
}

/**
 * Toast that dismisses itself two seconds after [message] becomes non-null. When [message] is
 * null it renders nothing (AnimatedVisibility handles the exit), so callers just toggle the state.
 */
@Composable
fun BounceToast(
    message: String?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on message, so each new non-null message cancels the pending delay and starts a fresh
    // two-second timer. Setting the same string again keeps the key unchanged and does not restart
    // it. Going null cancels the timer without calling onDismiss.
    LaunchedEffect(message) {
        if (message != null) {
            delay(2000)
            onDismiss()
        }
    }
    AnimatedVisibility(
        visible = message != null,
        modifier = modifier,
    ) {
        Box(modifier = Modifier.fillMaxWidth().padding(Spacing.md), contentAlignment = Alignment.Center) {
            Text(
                text = message.orEmpty(),
                modifier = Modifier
                    .obtalioCard(
                        shape = Shapes.pill,
                        fill = MaterialTheme.colorScheme.surfaceContainerHigh,
                        line = ObtalioTheme.colors.lineStrong,
                    )
                    .padding(horizontal = Spacing.lg, vertical = Spacing.sm)
                    .semantics { liveRegion = LiveRegionMode.Polite },
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * The canonical screen-level toast shape — a [BounceToast] overlaid at the bottom-centre of the
 * surrounding [BoxScope], lifted clear of a screen's fixed bottom bar by [bottomClearance].
 */
@Composable
fun BoxScope.ObtalioToastHost(
    message: String?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    bottomClearance: Dp = 0.dp,
) {
    BounceToast(
        message = message,
        onDismiss = onDismiss,
        modifier = modifier
            .align(Alignment.BottomCenter)
            .padding(bottom = bottomClearance),
    )
}

/**
 * One status fact line: a [GlyphIcon] plus [label] on the start edge, with an optional [trailing]
 * slot on the end edge whose width is capped so it can't crowd out the label.
 */
@Composable
fun StatusFactRow(
    label: String,
    glyph: Glyph,
    accent: Color,
    modifier: Modifier = Modifier,
    trailing: @Composable (() -> Unit)? = null,
) {
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // Cap the trailing slot's width based on the space left beside the glyph.
        val textMaxWidth = endValueMaxWidth(maxWidth - IconSize.inline - Spacing.sm * 2)
        // The width passed above subtracts the glyph and two Spacing.sm gaps: glyph to label, and
        // label to trailing.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GlyphIcon(glyph = glyph, tint = accent, size = IconSize.inline)
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = ObtalioTheme.colors.textSoft,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (trailing != null) {
                // Row measures unweighted children before the weighted label. Without this cap, a
                // wide trailing slot could take the whole width and squeeze the label to nothing.
                Box(modifier = Modifier.widthIn(max = textMaxWidth), contentAlignment = Alignment.TopStart) {
                    trailing()
                }
            }
        }
    }
}

/** Compact horizontal gap. */
@Composable
fun HGap(width: Dp) {
    Box(modifier = Modifier.width(width))
}
