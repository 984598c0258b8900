package com.obtalio.core.design

import androidx.compose.material3.Typography
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/** Noto Kufi Arabic, regular (400) through black (900). */
val NotoKufi: FontFamily = FontFamily(
    Font(R.font.noto_kufi_regular, FontWeight.W400),
    Font(R.font.noto_kufi_medium, FontWeight.W500),
    Font(R.font.noto_kufi_semibold, FontWeight.W600),
    Font(R.font.noto_kufi_bold, FontWeight.W700),
    Font(R.font.noto_kufi_extrabold, FontWeight.W800),
    Font(R.font.noto_kufi_black, FontWeight.W900),
)

/**
 * Centring with both ends trimmed drops the extra leading above the first line and below the last,
 * so a block is only as tall as its glyphs and lines allow.
 */
private val lineHeightTrim = LineHeightStyle(
    alignment = LineHeightStyle.Alignment.Center,
    trim = LineHeightStyle.Trim.Both,
)

/**
 * Every style shares the family, zero tracking and the trimmed leading. Only weight, size and line
 * height vary, all in sp. For example, kufi(W700, 22, 32) sets 22 sp text on 32 sp lines.
 */
private fun kufi(weight: FontWeight, size: Int, lineHeight: Int) = TextStyle(
    fontSize = size.sp,
    fontWeight = weight,
    fontFamily = NotoKufi,
    letterSpacing = 0.em,
    lineHeight = lineHeight.sp,
    lineHeightStyle = lineHeightTrim,
)

/** A Kufi style with tabular figures. */
private fun kufiNumeral(weight: FontWeight, size: Int, lineHeight: Int) =
    kufi(weight, size, lineHeight).merge(tabularFigures)

/** Tabular figures only, so every digit takes the same width. */
val tabularFigures = TextStyle(fontFeatureSettings = "tnum")

/**
 * A numeral — tabular figures, reading left-to-right.
 */
val numericStyle = TextStyle(
    fontFeatureSettings = "tnum",
    textDirection = TextDirection.Ltr,
)

/**
 * Clock text — regular (400) Noto Kufi with [numericStyle] merged in.
 */
val ClockStyle = TextStyle(
    fontWeight = FontWeight.W400,
    fontFamily = NotoKufi,
).merge(numericStyle)

/**
 * The Material 3 slots, all set in Noto Kufi; the display sizes use tabular figures.
 */
val ObtalioTypography: Typography = Typography(
    displayLarge = kufiNumeral(FontWeight.W800, 44, 56),
    displayMedium = kufiNumeral(FontWeight.W800, 34, 44),
    displaySmall = kufiNumeral(FontWeight.W700, 28, 38),
    headlineLarge = kufi(FontWeight.W700, 26, 36),
    headlineMedium = kufi(FontWeight.W700, 22, 32),
    headlineSmall = kufi(FontWeight.W700, 19, 28),
    titleLarge = kufi(FontWeight.W700, 20, 28),
    titleMedium = kufi(FontWeight.W700, 16, 24),
    titleSmall = kufi(FontWeight.W700, 14, 22),
    bodyLarge = kufi(FontWeight.W500, 15, 25),
    bodyMedium = kufi(FontWeight.W500, 14, 23),
    bodySmall = kufi(FontWeight.W500, 12, 20),
    labelLarge = kufi(FontWeight.W600, 16, 22),
    labelMedium = kufi(FontWeight.W600, 13, 18),
    labelSmall = kufi(FontWeight.W600, 12, 16),
)

/**
 * The app's further text roles; the first four are numerals with tabular figures.
 */
val ObtalioTextStyleSet = ObtalioTextStyles(
    kufiNumeral(FontWeight.W800, 70, 70),
    kufiNumeral(FontWeight.W700, 62, 62),
    kufiNumeral(FontWeight.W800, 34, 38),
    kufiNumeral(FontWeight.W700, 24, 28),
    kufi(FontWeight.W600, 15, 23),
    kufi(FontWeight.W600, 13, 18),
    kufi(FontWeight.W600, 16, 24),
    kufi(FontWeight.W500, 12, 18),
    kufi(FontWeight.W600, 12, 16),
)

/**
 * Static local: a new provided value recomposes the whole subtree below the provider instead of
 * only its readers. Without a provider, reads get ObtalioTextStyleSet.
 */
val LocalObtalioTextStyles: ProvidableCompositionLocal<ObtalioTextStyles> =
    staticCompositionLocalOf { ObtalioTextStyleSet }
