/*
 * Holds fixed brand colours as Compose Color values, each built from a 0xAARRGGBB literal whose
 * alpha byte is FF, so every token is fully opaque. The object has only constants, and none of its
 * members choose between the Night and Day variants or read the stored theme mode.
 */
package com.obtalio.core.design

import androidx.compose.ui.graphics.Color

/** Fixed brand colour tokens. */
object Brand {
    val night = Color(0xFF070C18)
    val nightDeep = Color(0xFF04070F)
    val nightSky = Color(0xFF0A1226)
    val nightSurface = Color(0xFF0F1729)
    val nightSurfaceHigh = Color(0xFF172238)
    val nightSurfaceTop = Color(0xFF1E2B45)

    val starlight = Color(0xFFF3F6FC)
    val starlightSoft = Color(0xFFC9D2E3)
    val starlightMuted = Color(0xFF8D9AB3)
    val starlightTertiary = Color(0xFF8290A8)
    val starlightFaint = Color(0xFF5A6682)

    val ivory = Color(0xFFF7F3EA)
    val ivoryDeep = Color(0xFFF1EBDD)
    val paper = Color(0xFFFFFFFF)
    val ivoryHigh = Color(0xFFF4EEE1)
    val ivoryTop = Color(0xFFECE5D6)
    /**
     * ink has the same value as nightSurface, but they are separate fields, so changing one leaves
     * the other as it is.
     */
    val ink = Color(0xFF0F1729)
    val inkSoft = Color(0xFF3A465C)
    val inkMuted = Color(0xFF5B6780)
    val inkTertiary = Color(0xFF626C80)
    val inkFaint = Color(0xFF7D879B)

    val gold = Color(0xFFF0C850)
    val goldInk = Color(0xFF8C6420)
    val onGold = Color(0xFF1A1405)
    val goldButtonTop = Color(0xFFF5D56E)
    val goldButtonFoot = Color(0xFFE2B940)

    val foilHead = Color(0xFFF6DF97)
    val foilFoot = Color(0xFFC9A12E)
    val dayFoilHead = Color(0xFFB08029)
    val dayFoil = Color(0xFF98701F)
    val dayHairline = Color(0xFFF1ECE4)
    val dayLine = Color(0xFFE3DAC9)
    val dayEdge = Color(0xFFD1C1A6)

    /**
     * Tint and container colours come in Night and Day pairs, and each side of a pair has to be
     * changed on its own.
     */
    val goldTintNight = Color(0xFF2E302E)
    val goldTintDay = Color(0xFFF7EDD3)
    val goldContainerDay = Color(0xFFFAEDC4)

    val moon = Color(0xFF7AA7FF)
    val moonInk = Color(0xFF2F5FCC)

    val moonTintNight = Color(0xFF1E2B47)
    val moonTintDay = Color(0xFFE6ECF9)

    val success = Color(0xFF3DDC97)
    val successInk = Color(0xFF17794C)
    val warning = Color(0xFFF5A524)
    val warningInk = Color(0xFF9A5B00)
    val danger = Color(0xFFFF5C5C)
    val dangerInk = Color(0xFFC62828)
    val dangerContainerNight = Color(0xFF312130)
    val dangerContainerDay = Color(0xFFF8E5E5)

    /**
     * Both scrims are opaque as stored, so any see-through effect has to be added where they are
     * used.
     */
    val scrimNight = Color(0xFF02040A)
    val scrimDay = Color(0xFF231C10)

    /**
     * The sleep and strict groups are separate palettes, each with its own ground, surface, text
     * and muted tones.
     */
    val sleepGround = Color(0xFF08081C)
    val sleepSurface = Color(0xFF13153A)
    val sleepText = Color(0xFFE6E4FF)
    val sleepMuted = Color(0xFF9C9AC9)
    val sleepAccent = Color(0xFFA9A4F0)
    val sleepFill = Color(0xFF7C74E6)

    val strictGround = Color(0xFF0A0507)
    val strictSurface = Color(0xFF180B0E)
    val strictText = Color(0xFFF6EDEE)
    val strictMuted = Color(0xFFB89A9E)

    /**
     * crimson and crimsonFill are their own values and do not share danger or dangerInk.
     */
    val crimson = Color(0xFFFF5A4D)
    val crimsonFill = Color(0xFFE22B1C)
}
