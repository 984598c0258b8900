package com.obtalio.core.design.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obtalio.core.design.Border
import com.obtalio.core.design.LocalReduceMotion
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme

/**
 * The shared bottom tab bar. [NavBarStyle.DOCKED] sits on the surface below a
 * hairline; [NavBarStyle.FLOATING] is a pill that floats over the page.
 *
 * Nothing here is padded for the caller. The caller reserves [FloatingNavBarHeight]
 * (see [navBarClearance]) as content inset and lets the content draw behind the bar,
 * where it fades out instead of stopping at a hard line.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ObtalioNavigationBar(items: List<NavItem>, modifier: Modifier = Modifier, style: NavBarStyle = NavBarStyle.DOCKED) {
    when (style) {
        // The docked bar stays visible while the keyboard is up; only the floating style hides.
        NavBarStyle.DOCKED -> DockedBar(items, modifier)
        NavBarStyle.FLOATING ->
            // Hidden while the keyboard is up; it returns once the keyboard goes away.
            if (!WindowInsets.isImeVisible) FloatingBar(items, modifier)
    }
}

/** Height of the gradient above the floating bar that fades content into the page colour. */
private val BAR_FADE = 28.dp

/**
 * Shadow of the floating bar in light mode: its elevation and the ambient and spot
 * alphas applied to onSurface. Dark mode draws no shadow.
 */
private val DAY_BAR_LIFT = 6.dp
/**
 * Both alphas apply to onSurface, and spot is twice ambient, so the shadow is darker directly
 * below the pill than around it.
 */
private const val DAY_BAR_AMBIENT = 0.06f
private const val DAY_BAR_SPOT = 0.12f

// --- Docked bar.

@Composable
private fun DockedBar(items: List<NavItem>, modifier: Modifier) {
    val colors = ObtalioTheme.colors

    Column(modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)) {
        Box(Modifier.fillMaxWidth().height(Border.hairline).background(colors.line))
        // windowInsetsPadding comes before height, so the 64dp is the row's own height and the
        // inset is added outside it. The Column's surface background fills that inset as well.
        TabRow(
            items,
            Modifier.windowInsetsPadding(
                WindowInsets.systemBars.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom),
            ).height(BAR_HEIGHT),
        )
    }
}

// --- Floating pill.

private val BAR_HEIGHT = 64.dp

/** How far the floating bar sits off the sides and bottom of the screen. */
private val BAR_INSET = 16.dp

/** The space a page leaves at the bottom for the bar — the bar itself plus the room
 *  it floats off the edge. Anything that wants to scroll under it adds this much. */
val FloatingNavBarHeight = BAR_HEIGHT + BAR_INSET * 2

@Composable
private fun FloatingBar(items: List<NavItem>, modifier: Modifier) {
    val colors = ObtalioTheme.colors
    val page = MaterialTheme.colorScheme.background

    // Above the inset, the column is 28dp of fade, a 64dp pill and 16dp of bottom inset: 108dp in
    // all.
    Column(modifier.fillMaxWidth()) {
        // The zone above the bar: content fades into the page colour before it
        // reaches the pill.
        Box(
            Modifier
                .fillMaxWidth()
                .height(BAR_FADE)
                .background(Brush.verticalGradient(listOf(page.copy(alpha = 0f), page))),
        )

        Box(
            Modifier
                // The page colour runs out to the bottom, under the system bars as well.
                .fillMaxWidth()
                .background(page)
                .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom))
                .padding(start = BAR_INSET, end = BAR_INSET, bottom = BAR_INSET),
        ) {
            TabRow(
                items,
                // In light mode the pill is lifted by a soft shadow; in dark mode it
                // is set apart by a raised container fill instead.
                modifier = run {
                    // Shadow comes before the card in the chain, so it is drawn beneath the pill's
                    // fill and follows the same pill shape.
                    val pill = Modifier.height(BAR_HEIGHT).then(
                        if (colors.dark) {
                            Modifier
                        } else {
                            val onSurface = MaterialTheme.colorScheme.onSurface
                            Modifier.shadow(
                                elevation = DAY_BAR_LIFT,
                                shape = Shapes.pill,
                                ambientColor = onSurface.copy(alpha = DAY_BAR_AMBIENT),
                                spotColor = onSurface.copy(alpha = DAY_BAR_SPOT),
                            )
                        },
                    )
                    val fill = if (colors.dark) MaterialTheme.colorScheme.surfaceContainerHigh else MaterialTheme.colorScheme.surface
                    // The card draws no shadow of its own here; in light mode the shadow comes
                    // from the modifier above, and dark mode has none.
                    pill.obtalioCard(Shapes.pill, fill, lift = false)
                }
                    .padding(horizontal = Spacing.xxs),
            )
        }
    }
}

/** Horizontal padding around each tab label; also taken off the width the shared
 *  label size is fitted to. */
private val TAB_LABEL_INSET = 3.dp

private val INDICATOR_WIDTH = 14.dp
private val INDICATOR_HEIGHT = 3.dp
private val TAB_RIPPLE = 32.dp

@Composable
private fun TabRow(items: List<NavItem>, modifier: Modifier) {
    // maxWidth is the width left inside the caller's padding. The share per tab is that width
    // divided by the item count, less the label inset on both sides: 360dp over 4 tabs gives 90dp,
    // minus 2 × 3dp, so 84dp. coerceAtLeast(1) keeps an empty list from dividing by zero; the size
    // is then fitted to the whole width.
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // One text size for every label on the bar, fitted to the width of a
        // single tab so that every label fits.
        val labelStyle = rememberSharedFitStyle(
            texts = items.map { it.label },
            style = ObtalioTheme.textStyles.tab,
            room = maxWidth / items.size.coerceAtLeast(1) - (TAB_LABEL_INSET * 2),
        )

        Row(
            Modifier.fillMaxSize().selectableGroup(),
            // Icon, label and indicator form one stack, centred in the tab.
            verticalAlignment = Alignment.CenterVertically,
        ) {
            items.forEach { item ->
                Tab(item, labelStyle)
            }
        }
    }
}

@Composable
private fun RowScope.Tab(item: NavItem, labelStyle: TextStyle) {
    val colors = ObtalioTheme.colors
    val tint = if (item.selected) colors.accent else MaterialTheme.colorScheme.onSurfaceVariant
    val reduceMotion = LocalReduceMotion.current
    // With reduce motion on, a zero-length tween makes the tint switch at once instead of fading
    // over 220ms.
    val tintAnimated by animateColorAsState(
        targetValue = tint,
        animationSpec = tween(durationMillis = if (reduceMotion) 0 else 220),
        label = "tabTint",
    )

    // The ripple is an unbounded circle of TAB_RIPPLE radius rather than
    // filling the whole tab cell.
    val interaction = remember { MutableInteractionSource() }

    Column(
        Modifier
            .weight(1f)
            .fillMaxHeight()
            .selectable(
                selected = item.selected,
                onClick = item.onClick,
                interactionSource = interaction,
                indication = ripple(bounded = false, radius = TAB_RIPPLE),
                role = Role.Tab,
            )
            .semantics { contentDescription = item.label },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // M3 sets the icon's tint from LocalContentColor,
        // so provide the animated colour down the stack.
        CompositionLocalProvider(LocalContentColor provides tintAnimated) {
            item.icon()
        }

        Spacer(Modifier.height(TAB_GAP))
        Text(
            text = item.label,
            modifier = Modifier
                // The tab itself already carries the label as its content description.
                .padding(horizontal = TAB_LABEL_INSET)
                .clearAndSetSemantics { },
            color = tintAnimated,
            style = labelStyle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            autoSize = fittedLabelAutoSize(labelStyle.fontSize),
        )

        // This spacer and the indicator below stay on every tab. An unselected tab's indicator is
        // 0dp wide but still 3dp tall, so every stack is the same height and labels don't shift
        // vertically when the selection moves.
        Spacer(Modifier.height(TAB_GAP))
        // The selection indicator: a small pill under the label, shown only on
        // the selected tab.
        Box(
            Modifier
                .size(if (item.selected) INDICATOR_WIDTH else 0.dp, INDICATOR_HEIGHT)
                .background(
                    if (item.selected) colors.accent else Color.Transparent,
                    Shapes.pill,
                ),
        )
    }
}

/**
 * TAB_GAP is used twice per tab: between the icon and the label, and between the label and the
 * indicator.
 */
private val TAB_GAP = 3.dp

/**
 * The space a page must leave at its bottom for the navigation bar:
 * [FloatingNavBarHeight] plus the navigation-bar inset, or zero while the
 * keyboard is up.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun navBarClearance(): Dp {
    // With the keyboard up the bar is hidden, so there is nothing to clear.
    if (WindowInsets.isImeVisible) return 0.dp
    // The bottom system-bar inset is added because FloatingBar pads itself by that inset too. With
    // a 48dp navigation bar this gives 64 + 2 × 16 + 48 = 144dp.
    return FloatingNavBarHeight + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
}
