package com.obtalio.core.network

import kotlin.text.Regex

/**
 * Phone/WhatsApp normalization to E.164: `+` followed by 7–15 digits, nothing else.
 * Unprefixed local numbers resolve to `+20`.
 */
internal object PhoneNumbers {

    // E.164 shape: `+`, a non-zero digit, then 6–14 more digits.
    private val E164 = Regex("^\\+[1-9][0-9]{6,14}$")

    /** An Egyptian mobile NSN: `1` followed by nine digits. */
    private val EGYPT_MOBILE_NSN = Regex("^1[0-9]{9}$")

    /** A bare international number missing its `+` (`20` + the NSN). */
    private val EGYPT_BARE_INTERNATIONAL = Regex("^20[0-9]{9,10}$")

    /** Visual separators people type. Anything else (letters, emoji) is rejected, never stripped. */
    private val SEPARATORS =
        Regex("[\\s().\\u002D\\u2010-\\u2015\\u00A0\\u2007\\u202F\\u200E\\u200F\\u202A-\\u202E\\u2066-\\u2069\\u061C]")

    private val PLUS_AND_DIGITS = Regex("^\\+?[0-9]+$")

    private const val EASTERN_ARABIC_INDIC_ZERO = '\u06F0'
    private const val ARABIC_INDIC_ZERO = '\u0660'
    private const val DIGIT_COUNT = 10
    private const val EGYPT_CALLING_CODE = "20"

    /**
     * Returns the number in E.164 form, or null when it cannot safely become one.
     */
    fun toE164(raw: String?): String? {
        if (raw == null) return null
        val compact = compact(raw)
        // Only an optional leading '+' and ASCII digits may remain; any letter or stray symbol
        // rejects the input.
        if (compact.isEmpty() || !PLUS_AND_DIGITS.matches(compact)) return null

        // Input already carrying "+" or "00" passes through without a length check, so the final
        // shape check still applies.
        return internationalise(compact)?.takeIf { E164.matches(it) }
    }

    /**
     * Folds Arabic-Indic and Eastern-Arabic-Indic digits to ASCII, trims, and removes the display
     * separators people type, e.g. for "١٠٠٠١٠٠٠١" pasted from an Arabic conversation.
     */
    fun compact(raw: String): String = toAsciiDigits(raw).trim().replace(SEPARATORS, "")

    /**
     * Order matters: "00" must be tested before "0", or "0044…" would become "+20044…". A lone
     * leading 0 is a trunk prefix, so "01001234567" becomes "+201001234567".
     */
    private fun internationalise(compact: String): String? = when {
        compact.startsWith("+") -> compact
        compact.startsWith("00") -> "+${compact.substring(2)}"
        compact.startsWith("0") -> "+$EGYPT_CALLING_CODE${compact.substring(1)}"
        EGYPT_BARE_INTERNATIONAL.matches(compact) -> "+$compact"
        EGYPT_MOBILE_NSN.matches(compact) -> "+$EGYPT_CALLING_CODE$compact"
        else -> null
    }

    private fun toAsciiDigits(value: String): String = buildString(value.length) {
        for (ch in value) {
            // Each offset lands in 0–9 only inside its own digit block, so other characters pass
            // through unchanged.
            val easternOffset = ch.code - EASTERN_ARABIC_INDIC_ZERO.code
            val arabicOffset = ch.code - ARABIC_INDIC_ZERO.code
            when {
                easternOffset in 0 until DIGIT_COUNT -> append('0' + easternOffset)
                arabicOffset in 0 until DIGIT_COUNT -> append('0' + arabicOffset)
                else -> append(ch)
            }
        }
    }
}
