package com.obtalio.core.engine.service

/**
 * Foreground-service type decisions for AppBlockerService. Pure logic so it
 * is testable without Android.
 */
object ForegroundTypes {

    /** Reported before any promotion lands. Outside every real bit. */
    const val DOWN = -1

    /** Location foreground-service type bit. */
    const val LOCATION = 8

    /** Held when no type is passed at promotion. */
    const val MANIFEST = 0

    /** How long a refused type is not retried. */
    const val REFUSED_RETRY_MS = 60_000L

    /** First Android that types the foreground start (API 34). */
    const val SDK_TYPED_PROMOTION = 34

    /** System-exempted foreground-service type bit. */
    const val SYSTEM_EXEMPTED = 1024

    /**
     * The type to promote with.
     *
     * Below [SDK_TYPED_PROMOTION] the start is untyped ([MANIFEST]). Otherwise
     * [SYSTEM_EXEMPTED] always, plus [LOCATION] only when reporting is on, a fix
     * is due, the permission is granted and location is enabled.
     */
    fun of(
        sdk: Int,
        reporting: Boolean,
        due: Boolean,
        permitted: Boolean,
        enabled: Boolean
    ): Int = when {
        // 0 here means the start carries no type argument.
        sdk < SDK_TYPED_PROMOTION -> MANIFEST
        // All four conditions must hold. Example: 1024 or 8 = 1032. If any one is false the result
        // is 1024 alone.
        reporting && due && permitted && enabled -> SYSTEM_EXEMPTED or LOCATION
        else -> SYSTEM_EXEMPTED
    }

    /**
     * Whether the location type is actually in force for the current promotion.
     */
    fun locationReady(sdk: Int, promoted: Int): Boolean {
        // Checked first because -1 has every bit set and would pass the LOCATION mask test below.
        if (promoted == DOWN) return false
        // Below 14 the start is untyped, so there is nothing to certify.
        if (sdk < SDK_TYPED_PROMOTION) return true
        // Example: 1032 and 8 = 8 gives true; 1024 and 8 = 0 gives false.
        return (promoted and LOCATION) != 0
    }

    /**
     * Whether the promotion must be redone.
     *
     * @param refused the type rejected on the last attempt. Retried only
     *   after [REFUSED_RETRY_MS].
     * @param sinceRefusedMs elapsed since that refusal.
     */
    fun needsRepromote(
        wanted: Int,
        promoted: Int,
        refused: Int,
        sinceRefusedMs: Long
    ): Boolean = wanted != promoted &&
        (wanted != refused || sinceRefusedMs >= REFUSED_RETRY_MS)
}
