/*
 * Builds one ModePalette per mode from Brand colors; Kotlin creates these values once, on first
 * access to the object, and every caller shares them.
 */
package com.obtalio.core.design

/** The four mode palettes. */
object ModePalettes {
    /**
     * Accent and accentFill are both gold, so filled and line accents match.
     */
    val study = ModePalette(
        ground = Brand.night,
        surface = Brand.nightSurface,
        text = Brand.starlight,
        muted = Brand.starlightMuted,
        accent = Brand.gold,
        accentFill = Brand.gold,
    )

    val sleep = ModePalette(
        ground = Brand.sleepGround,
        surface = Brand.sleepSurface,
        text = Brand.sleepText,
        muted = Brand.sleepMuted,
        accent = Brand.sleepAccent,
        accentFill = Brand.sleepFill,
    )

    val strict = ModePalette(
        ground = Brand.strictGround,
        surface = Brand.strictSurface,
        text = Brand.strictText,
        muted = Brand.strictMuted,
        accent = Brand.crimson,
        accentFill = Brand.crimsonFill,
    )

    /**
     * Matches study field for field, so with data-class equality renewal == study is true.
     */
    val renewal = ModePalette(
        ground = Brand.night,
        surface = Brand.nightSurface,
        text = Brand.starlight,
        muted = Brand.starlightMuted,
        accent = Brand.gold,
        accentFill = Brand.gold,
    )
}
