package com.obtalio.children.sync

/** What to do about silencing during strict mode this round. */
enum class SilenceStep {
    /** Leave it alone. */
    NONE,

    /** Strict mode has just taken hold — silence. */
    SILENCE,

    /** Strict mode has just let go — restore what was silenced. */
    RESTORE
}
