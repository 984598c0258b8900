/*
 * Draws two Compose pieces of the child app's shell: a warning band that shows a given text, and a
 * full-screen lock view chosen by an account state string. Both read colours from MaterialTheme
 * and ObtalioTheme, and composite translucent accents over an opaque surface or background to get
 * solid fills. The band becomes clickable, and shows a chevron, only when a click handler is
 * passed. The lock view picks its title and message by comparing the state with the banned
 * constant, and adds a supervisor contact card only when a supervisor is given.
 */
package com.obtalio.children.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obtalio.children.R
import com.obtalio.children.network.ChildMeSupervisor
import com.obtalio.children.ui.foilRing
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.IconSize
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.numericStyle
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.GlyphBadge
import com.obtalio.core.design.components.GlyphIcon
import com.obtalio.core.design.components.Avatar
import com.obtalio.core.design.components.avatarInitial
import com.obtalio.core.design.components.rememberAvatarBitmap
import com.obtalio.core.design.components.obtalioCard

// The banner's wash: [warning] at this share, composited over the surface.
private const val BANNER_TINT_ALPHA = 0.12f

// Full pill: half the banner's minimum height.
private val BANNER_CORNER = Spacing.touchTarget / 2

// Locked screen: the glyph medallion, a translucent danger wash plus this
// rim, over the background.
private val LOCK_CIRCLE = 72.dp
/**
 * Composited over the background, so the medallion fill comes out opaque.
 */
private const val LOCK_WASH_ALPHA = 0.16f
/**
 * Not composited: the rim stays translucent over whatever lies behind it.
 */
private const val LOCK_RIM_ALPHA = 0.35f
/**
 * Used both for the bitmap request and for the drawn avatar, so the two sizes match.
 */
private val SUPERVISOR_AVATAR = 44.dp

// Account state that selects the banned wording.
private const val STATE_BANNED = "banned"

/**
 * Modifier order matters here. Padding before clip keeps the gutter outside the pill. Clip before
 * background and clickable keeps the wash and the touch ripple inside the rounded shape. The
 * minimum height of touchTarget comes before the inner padding, so the pill is at least that tall
 * and BANNER_CORNER rounds its ends fully.
 */
@Composable
internal fun SubscriptionBanner(
    text: String,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val warning = ObtalioTheme.colors.warning
    // 12% warning over 88% surface gives a solid tint that does not depend on what lies under the
    // banner.
    val wash = warning.copy(alpha = BANNER_TINT_ALPHA)
        .compositeOver(MaterialTheme.colorScheme.surface)
    // Full pill inside the gutter: the banner reads as an inset band.
    val bannerShape = RoundedCornerShape(BANNER_CORNER)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = Spacing.gutter, top = Spacing.xs, end = Spacing.gutter)
            .clip(bannerShape)
            .background(wash)
            // Keep the whole surface touchable.
            .then(
                if (onClick != null) Modifier.clickable(
                    role = Role.Button,
                    onClick = onClick,
                )
                else Modifier,
            )
            .heightIn(min = Spacing.touchTarget)
            .padding(horizontal = Spacing.md, vertical = Spacing.xs),
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative glyphs.
        GlyphIcon(Glyph.ALERT, null, tint = warning, size = IconSize.inline)
        // Weight 1 gives the text all width left after the glyphs, so long text wraps and the
        // chevron stays at the end.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = warning,
            style = MaterialTheme.typography.labelMedium,
        )
        // The chevron appears only when the band has a click handler.
        if (onClick != null) {
            GlyphIcon(Glyph.CHEVRON, null, tint = warning, size = IconSize.small)
        }
    }
}

@Composable
internal fun LockScreen(
    state: String,
    supervisor: ChildMeSupervisor?,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.colorScheme
    val obtalio = ObtalioTheme.colors
    // Matching is exact and case-sensitive. "banned" gets the banned wording, while "Banned", an
    // empty string or any other state gets the default title and message.
    val title = if (state == STATE_BANNED) R.string.lock_title_banned else R.string.lock_title_default
    val message = if (state == STATE_BANNED) R.string.lock_msg_banned else R.string.lock_msg_default

    // The background is applied before the padding, so it fills the whole screen while the content
    // is inset by lockGutter and centred.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background)
            .padding(Spacing.lockGutter),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The fill is the opaque wash and the line is the translucent rim, both in the danger
        // colour.
        GlyphBadge(
            glyph = Glyph.LOCK,
            size = LOCK_CIRCLE,
            tint = obtalio.danger,
            fill = obtalio.danger.copy(alpha = LOCK_WASH_ALPHA).compositeOver(colors.background),
            line = obtalio.danger.copy(alpha = LOCK_RIM_ALPHA),
        )
        // The title and message are centred so wrapped lines stay under the medallion.
        Text(
            text = stringResource(title),
            modifier = Modifier.padding(top = Spacing.lg),
            color = colors.onBackground,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(message),
            modifier = Modifier.padding(top = Spacing.sm),
            color = colors.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )

        // The supervisor stays reachable: one card with photo, name and number.
        if (supervisor != null) {
            // The card modifier is applied before the semantics group and the inner padding, so
            // the padding sits inside the card.
            Column(
                modifier = Modifier.padding(top = Spacing.xl).fillMaxWidth().obtalioCard()
                    // Grouped: photo, name and number are traversed together.
                    .semantics { isTraversalGroup = true }
                    .padding(Spacing.cardPadding),
                verticalArrangement = Arrangement.spacedBy(Spacing.xxs),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The bitmap is requested at the avatar's drawn size from the supervisor's
                // avatarUrl.
                val avatarBitmap = rememberAvatarBitmap(
                    supervisor.avatarUrl,
                    SUPERVISOR_AVATAR,
                )
                // The initial is derived from the same name as the text below, and the foil ring
                // is drawn after the bottom padding.
                Avatar(
                    initial = avatarInitial(supervisor.name),
                    bitmap = avatarBitmap,
                    size = SUPERVISOR_AVATAR,
                    modifier = Modifier.padding(bottom = Spacing.xs)
                        .foilRing(),
                )
                // A null, empty or whitespace-only name shows the fallback string resource
                // instead.
                Text(
                    text = supervisor.name?.takeIf { it.isNotBlank() }
                        ?: stringResource(R.string.home_supervisor_fallback),
                    color = colors.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The phone is shown as given. numericStyle is merged over bodyMedium, so its set
                // attributes override the body style.
                Text(
                    text = supervisor.phone,
                    style = MaterialTheme.typography.bodyMedium.merge(numericStyle),
                    color = colors.onSurfaceVariant,
                )
            }
        }
    }
}
