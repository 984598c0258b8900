package com.obtalio.core.network.redemption

/**
 * Shapes and checks the redemption code a customer types.
 *
 * A code is [LENGTH] characters from [ALPHABET]; the first [PAYLOAD_LENGTH]
 * carry the payload and the last is a check character, position weighted
 * 2i+1 mod 32. A well-formed code can still be rejected by the server.
 */
object RedemptionCode {

    /** Payload plus the check character. */
    const val LENGTH = 12

    /** The payload the check character covers. */
    const val PAYLOAD_LENGTH = 11

    /** Excludes I, L, O, U. */
    const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    /** Characters per dash group. */
    const val GROUP = 4

    const val SEPARATOR = '-'

    /**
     * Uppercase, read O as 0 and I or L as 1, drop anything still outside
     * the alphabet, and keep at most [LENGTH] characters.
     */
    fun normalise(raw: String): String {
        // Uppercase first so that lowercase o, i and l are folded too.
        val mapped = raw.uppercase().mapNotNull { c ->
            val folded = when (c) {
                'O' -> '0'
                'I', 'L' -> '1'
                else -> c
            }
            if (folded in ALPHABET) folded else null
        }
        // Truncate after filtering so that dashes and spaces do not use up the twelve characters.
        return mapped.take(LENGTH).joinToString("")
    }

    /** Dash-grouped for the field and the confirmation. */
    fun group(canonical: String): String = canonical.chunked(GROUP).joinToString(SEPARATOR.toString())

    /** Twelve characters long. */
    fun isComplete(canonical: String): Boolean = canonical.length == LENGTH

    /**
     * The check character for [payload], or null when one of its characters
     * is not in the alphabet.
     */
    fun checkChar(payload: String): Char? {
        var sum = 0
        for ((i, ch) in payload.withIndex()) {
            // indexOf gives -1 for a character outside the alphabet, which yields null.
            val value = ALPHABET.indexOf(ch)
            if (value < 0) return null
            // Weights run 1, 3, …, 21 for eleven characters, so the sum stays at or below 31 × 121
            // = 3751. For example, "00000000001" sums to 21, giving 'N'.
            sum += value * (2 * i + 1)
        }
        return ALPHABET[sum % ALPHABET.length]
    }

    /** A canonical code is well formed when its twelfth character is the check on its first eleven. */
    fun isWellFormed(canonical: String): Boolean {
        if (!isComplete(canonical)) return false
        // The length check above keeps index 11 in range, and a null check never equals a
        // character.
        return checkChar(canonical.take(PAYLOAD_LENGTH)) == canonical[PAYLOAD_LENGTH]
    }

    /**
     * What a field shows for [raw]: the canonical form to send and the
     * grouped form to read back.
     */
    fun forField(raw: String): Typed {
        val canonical = normalise(raw)
        return Typed(canonical, group(canonical))
    }

    data class Typed(val canonical: String, val display: String) {
        val complete: Boolean get() = isComplete(canonical)
    }
}
