package com.obtalio.core.design

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The Moon (dark) and Sun (light) palettes built from the [Brand] tokens, the composition locals
 * that expose them ([LocalObtalioColors], [LocalModePalette]) and the Material [ColorScheme] derived
 * from them.
 */

// ── Opacities of the gold-derived tokens ──
private const val DAY_GLOW_ALPHA = 0.4f
/**
 * Also used for plateDivider, so changing it shifts both the night divider and ink drawn on fills.
 */
private const val NIGHT_HAIRLINE_ALPHA = 0.08f   // night divider (Sun uses solid dayHairline)
/**
 * Kept between the hairline and strong alphas so the three gold lines step up in visibility: 0.08,
 * 0.14, 0.34. In the dark scheme this feeds outlineVariant.
 */
private const val NIGHT_LINE_ALPHA = 0.14f
/**
 * Feeds outline in the dark scheme, the most visible of the three gold lines.
 */
private const val NIGHT_LINE_STRONG_ALPHA = 0.34f
// Number of stops in the flat Moon accent ramp.
private const val RAMP_STOPS = 3

// ── Night / Moon ────────────────────────────────────────────────────────────────────────────────

private val NightColors = ObtalioColors(
    dark = true,
    accent = Brand.gold,
    accentFill = Brand.gold,                 // on dark, accent-as-text equals accent
    onAccentFill = Brand.onGold,
    accentFillRamp = listOf(Brand.goldButtonTop, Brand.gold, Brand.goldButtonFoot),
    accentFillEdge = Color.Transparent,         // glow is Sun-only
    accentTint = Brand.goldTintNight,
    brand = Brand.gold,
    brandFill = listOf(Brand.goldButtonTop, Brand.gold, Brand.goldButtonFoot),
    onBrandFill = Brand.onGold,
    foil = listOf(Brand.foilHead, Brand.gold, Brand.foilFoot),
    glow = Brand.gold,
    commit = Brand.gold,
    danger = Brand.danger,
    dangerStrong = Brand.danger,
    dangerContainer = Brand.dangerContainerNight,
    onDangerContainer = Brand.danger,
    success = Brand.success,
    warning = Brand.warning,
    info = Brand.moon,
    textSoft = Brand.starlightSoft,
    textTertiary = Brand.starlightTertiary,
    glyphFaint = Brand.starlightFaint,
    hairline = Brand.gold.copy(alpha = NIGHT_HAIRLINE_ALPHA),
    plateDivider = Brand.gold.copy(alpha = NIGHT_HAIRLINE_ALPHA),
    line = Brand.gold.copy(alpha = NIGHT_LINE_ALPHA),
    lineStrong = Brand.gold.copy(alpha = NIGHT_LINE_STRONG_ALPHA),
)

// ── Sun / Day — Moon's counterpart ──────────────────────────────────────────────────────────────

private val DayColors = ObtalioColors(
    dark = false,
    accent = Brand.goldInk,
    accentFill = Brand.gold,
    onAccentFill = Brand.onGold,            // same onGold in both modes
    accentFillRamp = listOf(Brand.goldButtonTop, Brand.gold, Brand.goldButtonFoot),
    accentFillEdge = Brand.dayEdge,
    accentTint = Brand.goldTintDay,
    brand = Brand.goldInk,
    brandFill = listOf(Brand.goldButtonTop, Brand.gold, Brand.goldButtonFoot),
    onBrandFill = Brand.onGold,
    foil = listOf(Brand.dayFoilHead, Brand.dayFoil, Brand.goldInk),
    glow = Brand.gold.copy(alpha = DAY_GLOW_ALPHA),
    commit = Brand.goldInk,
    danger = Brand.dangerInk,
    dangerStrong = Brand.dangerInk,
    dangerContainer = Brand.dangerContainerDay,
    onDangerContainer = Brand.dangerInk,
    success = Brand.successInk,
    warning = Brand.warningInk,
    info = Brand.moonInk,
    textSoft = Brand.inkSoft,
    textTertiary = Brand.inkTertiary,
    glyphFaint = Brand.inkFaint,
    hairline = Brand.dayHairline,            // solid, not alpha-derived
    plateDivider = Brand.dayLine,
    line = Brand.dayLine,
    lineStrong = Brand.dayEdge,
)

/** The active [ObtalioColors]; defaults to the night gold palette. */
val LocalObtalioColors = staticCompositionLocalOf { obtalioColors(dark = true, accent = ObtalioAccent.GOLD) }

/** The active [ModePalette]; defaults to [ModePalettes.renewal]. */
val LocalModePalette = staticCompositionLocalOf { ModePalettes.renewal }

/**
 * The palette for the given mode and accent. [ObtalioAccent.GOLD] returns the mode's base palette;
 * [ObtalioAccent.MOON] swaps the accent family for the mode's moon ink.
 */
fun obtalioColors(dark: Boolean, accent: ObtalioAccent): ObtalioColors {
    // Both palettes are shared values. GOLD hands back the same instance, and MOON derives a copy
    // from it.
    val base = if (dark) NightColors else DayColors
    // Gold is the base palette as is, so every field, foil and ring included, is gold-derived.
    if (accent == ObtalioAccent.GOLD) return base
    // The fixed Moon accent: flat ramp, no glow behind it, mode-appropriate ink.
    val ink = if (dark) Brand.moon else Brand.moonInk
    // Only the accent family is replaced. brandFill, foil, onBrandFill, glow, brand and
    // commit keep their gold values under MOON. accentFillRamp becomes flat, for example
    // [ink, ink, ink], so its last stop is ink too.
    return base.copy(
        accent = ink,
        accentFill = ink,
        onAccentFill = if (dark) Brand.night else Brand.paper,
        accentFillRamp = List(RAMP_STOPS) { ink },
        accentFillEdge = Color.Transparent,
        accentTint = if (dark) Brand.moonTintNight else Brand.moonTintDay,
        info = ink,
    )
}

/** The Material [ColorScheme] for the given mode and accent, built from [obtalioColors] and [Brand]. */
fun obtalioColorScheme(dark: Boolean, accent: ObtalioAccent): ColorScheme {
    // inversePrimary below rebuilds the opposite mode with the same accent, so the two modes stay
    // paired.
    val colors = obtalioColors(dark, accent)
    // On dark, the accent itself sits on the tinted container. On light, plain Brand.ink is used
    // for contrast on the pale tint.
    val onAccentContainer = if (dark) colors.accent else Brand.ink
    // Last stop of the accent fill ramp, used as the dim fixed primary.
    val accentFillFoot = colors.accentFillRamp.last()
    // Dark and light differ in fixed Brand surfaces and inks, not just in the palette, so each
    // mode gets its own full scheme.
    return if (dark) {
        // primaryFixedDim takes the foot of the fill ramp. Under MOON the ramp is flat, so it
        // equals the fill colour.
        ColorScheme(
            primary = colors.accentFill,
            onPrimary = colors.onAccentFill,
            primaryContainer = colors.accentTint,
            onPrimaryContainer = onAccentContainer,
            inversePrimary = obtalioColors(dark = false, accent = accent).accent,
            secondary = Brand.moon,
            onSecondary = Brand.night,
            secondaryContainer = colors.accentTint,
            onSecondaryContainer = colors.accent,
            tertiary = Brand.moon,
            onTertiary = Brand.night,
            tertiaryContainer = Brand.nightSurfaceTop,
            onTertiaryContainer = Brand.starlight,
            background = Brand.night,
            onBackground = Brand.starlight,
            surface = Brand.nightSurface,
            onSurface = Brand.starlight,
            surfaceVariant = Brand.nightSurfaceHigh,
            onSurfaceVariant = Brand.starlightMuted,
            surfaceTint = Brand.nightSurface,
            inverseSurface = Brand.starlight,
            inverseOnSurface = Brand.nightSurface,
            error = Brand.danger,
            onError = Brand.night,
            errorContainer = Brand.dangerContainerNight,
            onErrorContainer = Brand.danger,
            outline = colors.lineStrong,
            outlineVariant = colors.line,
            scrim = Brand.scrimNight,
            surfaceBright = Brand.nightSurfaceTop,
            surfaceContainerHigh = Brand.nightSurface,
            surfaceContainerHighest = Brand.nightSurfaceHigh,
            surfaceContainerLow = Brand.nightSurfaceTop,
            surfaceContainerLowest = Brand.nightSurface,
            surfaceDim = Brand.nightDeep,
            surfaceContainer = Brand.nightDeep,
            primaryFixed = colors.accentFill,
            primaryFixedDim = accentFillFoot,
            onPrimaryFixed = colors.onAccentFill,
            onPrimaryFixedVariant = colors.onAccentFill,
            secondaryFixed = Brand.moon,
            secondaryFixedDim = Brand.moon,
            onSecondaryFixed = Brand.night,
            onSecondaryFixedVariant = Brand.night,
            tertiaryFixed = Brand.moon,
            tertiaryFixedDim = Brand.moon,
            onTertiaryFixed = Brand.night,
            onTertiaryFixedVariant = Brand.night,
        )
    } else {
        // Under GOLD, primary, primaryContainer and inversePrimary come straight from Brand, with
        // a dedicated day container instead of accentTint. Under MOON they come from the derived
        // palette.
        ColorScheme(
            primary = if (accent == ObtalioAccent.GOLD) Brand.goldInk else colors.accent,
            onPrimary = Brand.paper,
            primaryContainer = if (accent == ObtalioAccent.GOLD) Brand.goldContainerDay else colors.accentTint,
            onPrimaryContainer = onAccentContainer,
            inversePrimary = if (accent == ObtalioAccent.GOLD) Brand.gold
                else obtalioColors(dark = true, accent = accent).accent,
            secondary = Brand.moonInk,
            onSecondary = Brand.paper,
            secondaryContainer = colors.accentTint,
            onSecondaryContainer = colors.accent,
            tertiary = Brand.moonInk,
            onTertiary = Brand.paper,
            tertiaryContainer = Brand.ivoryTop,
            onTertiaryContainer = Brand.ink,
            background = Brand.ivory,
            onBackground = Brand.ink,
            surface = Brand.paper,
            onSurface = Brand.ink,
            surfaceVariant = Brand.ivoryHigh,
            onSurfaceVariant = Brand.inkMuted,
            surfaceTint = Brand.paper,
            inverseSurface = Brand.ink,
            inverseOnSurface = Brand.starlight,
            error = Brand.dangerInk,
            onError = Brand.paper,
            errorContainer = Brand.dangerContainerDay,
            onErrorContainer = Brand.dangerInk,
            outline = colors.lineStrong,
            outlineVariant = colors.line,
            scrim = Brand.scrimDay,
            surfaceBright = Brand.paper,
            surfaceContainerHigh = Brand.paper,
            surfaceContainerHighest = Brand.ivoryHigh,
            surfaceContainerLow = Brand.ivoryTop,
            surfaceContainerLowest = Brand.paper,
            surfaceDim = Brand.ivoryDeep,
            surfaceContainer = Brand.ivoryDeep,
            primaryFixed = colors.accentFill,
            primaryFixedDim = accentFillFoot,
            onPrimaryFixed = colors.onAccentFill,
            onPrimaryFixedVariant = colors.onAccentFill,
            secondaryFixed = Brand.moonInk,
            secondaryFixedDim = Brand.moonInk,
            onSecondaryFixed = Brand.paper,
            onSecondaryFixedVariant = Brand.paper,
            tertiaryFixed = Brand.moonInk,
            tertiaryFixedDim = Brand.moonInk,
            onTertiaryFixed = Brand.paper,
            onTertiaryFixedVariant = Brand.paper,
        )
    }
}
