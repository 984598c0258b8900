/*
 * Declares three parameterless actions with no result, for audio, kiosk and browser surfaces.
 */
package com.obtalio.core.engine.policy

interface LiftSurfaces {
    fun restoreAudio()

    fun standDownKiosk()

    fun clearBrowserPolicy()
}
