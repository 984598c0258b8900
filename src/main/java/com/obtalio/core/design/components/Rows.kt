package com.obtalio.core.design.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obtalio.core.design.Border
import com.obtalio.core.design.IconSize
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.numericStyle
import com.obtalio.core.design.tabularFigures

// A settings / action row: optional lead glyph, a title, an optional trailing value,
// and a chevron when navigable. Without [onClick] the row is static.
private val NAVIGATION_ROW_HEIGHT = 56.dp
private val CHEVRON_SIZE = 18.dp

@Composable
fun NavigationRow(
    title: String,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    value: String? = null,
    glyph: Glyph? = null,
    ltrValue: Boolean = false,
) {
    // The height comes before clickable, so the whole 56.dp row takes clicks; without [onClick]
    // nothing is added and the row is static.
    val rowModifier = modifier
        .fillMaxWidth()
        .height(NAVIGATION_ROW_HEIGHT)
        .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        glyph?.let { GlyphIcon(glyph = it, tint = ObtalioTheme.colors.accent, size = IconSize.inline) }
        // The title takes all the free width, which pushes the value and chevron to the end edge.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = ObtalioTheme.textStyles.rowTitle,
            color = MaterialTheme.colorScheme.onSurface,
        )
        value?.let {
            // A mixed-direction value (such as a duration) gets the numeric style when [ltrValue] is set.
            val valueStyle =
                if (ltrValue) MaterialTheme.typography.labelMedium.merge(numericStyle)
                else MaterialTheme.typography.labelMedium
            Text(
                text = it,
                style = valueStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The chevron is shown only for a clickable row, so a static row never looks navigable.
        if (onClick != null) GlyphIcon(glyph = Glyph.CHEVRON, tint = ObtalioTheme.colors.glyphFaint, size = CHEVRON_SIZE)
    }
}

// Corner radius of the icon plate, as a fraction of the icon size.
const val APP_ICON_CORNER = 0.3f
val APP_ICON_SIZE = 40.dp

private const val APP_ICON_FALLBACK_FRACTION = 0.55f
private const val APP_ICON_GLYPH_FRACTION = 0.7f

// Decodes an app's PNG icon bounded to [size], remembered per package, bytes and pixel size.
@Composable
fun rememberAppIcon(packageName: String, png: ByteArray?, size: Dp = APP_ICON_SIZE * APP_ICON_GLYPH_FRACTION): ImageBitmap? {
    val density = LocalDensity.current
    // Decoding happens in pixels, so a 28.dp icon at density 3.0 decodes to 84 px; a density
    // change alters the key and decodes again.
    val target = with(density) { size.roundToPx() }
    // A null PNG yields null without decoding, which makes AppIcon fall back to the app glyph.
    return remember(packageName, png, target) { png?.let { decodeBoundedBitmap(it, target) } }
}

// An app's icon, centred on a rounded plate when [plate] is set; without a PNG the app glyph
// is shown instead.
@Composable
fun AppIcon(packageName: String, png: ByteArray?, modifier: Modifier = Modifier, size: Dp = APP_ICON_SIZE, plate: Boolean = true) {
    // The glyph area is 70% of the plate, so the default 40.dp plate holds a 28.dp icon; the same
    // dp value sizes both the decode and the Image.
    val iconPx = size * APP_ICON_GLYPH_FRACTION
    val bitmap = rememberAppIcon(packageName, png, size = iconPx)
    Box(
        modifier = modifier
            .size(size)
            .then(
                if (plate) Modifier.background(
                    MaterialTheme.colorScheme.surfaceContainerHigh,
                    RoundedCornerShape(size * APP_ICON_CORNER),
                ) else Modifier,
            ),
        contentAlignment = Alignment.Center,
    ) {
        if (bitmap != null) {
            Image(bitmap = bitmap, contentDescription = null, modifier = Modifier.size(iconPx))
        } else {
            // The fallback glyph is drawn smaller than a decoded icon: 55% of the plate, 22.dp on
            // a 40.dp plate.
            GlyphIcon(
                glyph = Glyph.APP,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                size = size * APP_ICON_FALLBACK_FRACTION,
            )
        }
    }
}

// One state indicator for every surface that reads an app's state, so the colour and wording
// stay the same between screens.
@Composable
fun StatePill(text: String, danger: Boolean, modifier: Modifier = Modifier) {
    // A danger state uses the danger-coloured Tag; every other state uses the neutral one.
    if (danger) Tag(text, ObtalioTheme.colors.danger, modifier) else NeutralTag(text, modifier)
}

/**
 * Tabular figures keep digits the same width; ContentOrLtr lays out text with no strong direction
 * (digits only) left to right, even in an RTL layout.
 */
private val TrailingFigures = tabularFigures.merge(TextStyle(textDirection = TextDirection.ContentOrLtr))

// A full-width app-centric rule row: icon, title + optional secondary line and progress bar,
// then the optional lock, pill and trailing value.
//
// The indicators a row can carry, each shown only when its field is set:
// - [secondary]/[secondaryDanger]: the second line; [secondaryDanger] shows it in the danger colour.
// - [trailing]: a short value at the tail.
// - [pill]/[pillDanger]: the single state indicator.
// - [locked]: a small lock glyph.
// - [progress]: the usage bar under the secondary line, in the accent colour. [progressDepleted]
//   turns it to the danger colour. Null shows no bar.
@Composable
fun AppRuleRow(
    label: String,
    packageName: String,
    iconPng: ByteArray?,
    modifier: Modifier = Modifier,
    secondary: String? = null,
    secondaryDanger: Boolean = false,
    trailing: String? = null,
    pill: String? = null,
    pillDanger: Boolean = false,
    locked: Boolean = false,
    progress: Float? = null,
    progressDepleted: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // Clickable comes before the padding, so the touch and ripple area also covers the vertical
    // padding.
    val clickModifier = modifier
        .fillMaxWidth()
        .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
        .padding(vertical = Spacing.sm)
    Row(
        modifier = clickModifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(packageName = packageName, png = iconPng)
        // The text column takes the free width, so the lock, pill and trailing value stay at the
        // end in that order.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Spacing.xxs)) {
            Text(label, style = ObtalioTheme.textStyles.rowTitle, color = MaterialTheme.colorScheme.onSurface)
            secondary?.let {
                Text(
                    text = it,
                    style = ObtalioTheme.textStyles.caption,
                    color = if (secondaryDanger) ObtalioTheme.colors.danger else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // A null progress shows no bar; [progressDepleted] changes only the fill colour.
            progress?.let {
                UsageBar(
                    fraction = it,
                    color = if (progressDepleted) ObtalioTheme.colors.danger else ObtalioTheme.colors.accent,
                    modifier = Modifier.padding(top = Spacing.xxs),
                )
            }
        }
        if (locked) GlyphIcon(glyph = Glyph.LOCK, tint = ObtalioTheme.colors.accent, size = IconSize.small)
        pill?.let { StatePill(it, pillDanger) }
        trailing?.let {
            Text(
                text = it,
                color = ObtalioTheme.colors.textSoft,
                style = MaterialTheme.typography.labelMedium.merge(TrailingFigures),
            )
        }
    }
}

private const val SESSION_RIM_ALPHA = 0.5f
private val SESSION_BAR = 6.dp

// A live session card: an accent-tinted rim, the accent-coloured name, the large remaining
// time, a thicker progress bar, the end line, and an optional end control inside the card.
@Composable
fun LiveSessionCard(
    title: String,
    remaining: String,
    endsAt: String,
    accent: Color,
    progress: Float,
    modifier: Modifier = Modifier,
    onOpen: (() -> Unit)? = null,
    // The end label and its action, shown inside the card as a text button in the muted
    // secondary-label colour.
    endLabel: String? = null,
    onEnd: (() -> Unit)? = null,
) {
    val shape = RoundedCornerShape(Shapes.card)
    val colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    // The rim is the session accent at half opacity.
    val rim = BorderStroke(Border.hairline, accent.copy(alpha = SESSION_RIM_ALPHA))
    val body: @Composable ColumnScope.() -> Unit = {
        SessionBody(title, remaining, endsAt, accent, progress, endLabel, onEnd)
    }
    // Card has separate clickable and static overloads, and the clickable one needs a non-null
    // onClick, so the branch keeps a card without [onOpen] from taking clicks.
    if (onOpen != null) {
        Card(
            onClick = onOpen,
            modifier = modifier.fillMaxWidth(),
            shape = shape,
            colors = colors,
            elevation = obtalioCardElevation(),
            border = rim,
            content = body,
        )
    } else {
        Card(
            modifier = modifier.fillMaxWidth(),
            shape = shape,
            colors = colors,
            elevation = obtalioCardElevation(),
            border = rim,
            content = body,
        )
    }
}

@Composable
private fun SessionBody(
    title: String,
    remaining: String,
    endsAt: String,
    accent: Color,
    progress: Float,
    endLabel: String?,
    onEnd: (() -> Unit)?,
) {
    val colors = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Spacing.cardPadding),
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, color = accent)
        Text(remaining, style = ObtalioTheme.textStyles.numeralLarge, color = colors.onSurface)
        // The session bar uses the 6.dp track, thicker than the one in rule rows.
        UsageBar(fraction = progress, color = accent, height = SESSION_BAR)
        Text(endsAt, style = MaterialTheme.typography.bodyMedium, color = colors.onSurfaceVariant)
        // The end control appears only when the label and the action are both given; either one
        // alone shows nothing.
        if (endLabel != null && onEnd != null) {
            // The label arrives already formatted.
            TextButton(onClick = onEnd) {
                Text(endLabel, style = MaterialTheme.typography.labelLarge, color = colors.onSurfaceVariant)
            }
        }
    }
}
