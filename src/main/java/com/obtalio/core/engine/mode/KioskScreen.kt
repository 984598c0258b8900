package com.obtalio.core.engine.mode

/**
 * Tracks which kiosk's window is in the foreground and which kiosk's window was
 * last shown.
 */
object KioskScreen {
    /** The kiosk whose window is in the foreground right now, or null. */
    @Volatile var foregroundMode: Kiosk? = null

    /**
     * The kiosk whose window was last shown. Unlike [foregroundMode] it is not
     * cleared when the window is hidden, only by [forgetShown].
     */
    @Volatile var lastShown: Kiosk? = null
        /**
         * Written only through [onShown] and [forgetShown].
         */
        private set

    fun onShown(kiosk: Kiosk) {
        foregroundMode = kiosk
        lastShown = kiosk
    }

    fun onHidden(kiosk: Kiosk) {
        // Only the matching kiosk clears it, so a late hide of an older window leaves a newer one
        // in the foreground.
        if (foregroundMode == kiosk) foregroundMode = null
    }

    /** Whether [kiosk]'s window was the last one shown. */
    fun hasSurfaced(kiosk: Kiosk): Boolean = lastShown == kiosk

    /** Clears [lastShown]. */
    fun forgetShown() {
        // The null check skips a redundant volatile write.
        if (lastShown != null) lastShown = null
    }
}
