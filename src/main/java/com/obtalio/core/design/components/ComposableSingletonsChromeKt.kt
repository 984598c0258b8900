package com.obtalio.core.design.components

import androidx.compose.runtime.Composable

/**
 * Keeps one shared handle lambda rather than creating one per composition.
 */
object ComposableSingletonsChrome {
    // Composable content that draws the sheet's drag handle.
    internal val `lambda$702471427`: @Composable () -> Unit = @Composable {
        SheetHandle()
    }
}
