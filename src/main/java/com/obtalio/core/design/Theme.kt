package com.obtalio.core.design

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat

/**
 * Wraps [MaterialTheme] with the Obtalio colour scheme and typography and provides the Obtalio
 * colours, text styles and mode palette.
 */
@Composable
fun ObtalioTheme(
    darkTheme: Boolean,
    accent: ObtalioAccent,
    modePalette: ModePalette = ModePalettes.renewal,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalObtalioColors provides obtalioColors(darkTheme, accent),
        LocalObtalioTextStyles provides ObtalioTextStyleSet,
        LocalModePalette provides modePalette,
    ) {
        MaterialTheme(
            colorScheme = obtalioColorScheme(darkTheme, accent),
            typography = ObtalioTypography,
            content = content,
        )
    }
}

/** The Obtalio colours and text styles of the current composition. */
object ObtalioTheme {
    val colors: ObtalioColors
        @Composable @ReadOnlyComposable get() = LocalObtalioColors.current

    val textStyles: ObtalioTextStyles
        @Composable @ReadOnlyComposable get() = LocalObtalioTextStyles.current
}

/**
 * Sets the window ground and the system-bar colours outside Compose, with bar icons that read on
 * the ground.
 */
@Suppress("DEPRECATION")
fun applyObtalioWindowGround(activity: Activity, dark: Boolean, accent: ObtalioAccent) {
    val ground = obtalioColorScheme(dark, accent).background.toArgb()
    val window = activity.window
    window.decorView.setBackgroundColor(ground)
    window.statusBarColor = ground
    window.navigationBarColor = ground
    WindowCompat.getInsetsController(window, window.decorView).apply {
        isAppearanceLightStatusBars = !dark
        isAppearanceLightNavigationBars = !dark
    }
}
