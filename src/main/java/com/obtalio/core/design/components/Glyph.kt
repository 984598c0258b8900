/*
 * Lists the fixed set of icon symbols as enum constants that callers pick by name.
 */
package com.obtalio.core.design.components

/** The closed set of icon symbols. */
enum class Glyph {
    /**
     * Ordinals follow declaration order, so inserting or reordering entries shifts later ordinals.
     */
    HOME, CLOCK, SHIELD, BARS, USER,
    BOOK, MOON, ALERT, LOCK,
    CHECK, CLOSE,
    SEARCH, PLUS, MINUS,
    PHONE_OFF, BELL_OFF, CARD, PHONE, LAPTOP, MAIL,
    BACK, CHEVRON,
    EYE, SLIDERS, BATTERY, TRASH, PENCIL,
    APP,
    GLOBE, BELL, KEY, LANGUAGE, MOSQUE, CAR, WHATSAPP, TOGGLES, LIST, FINGERPRINT, INFO,
}
