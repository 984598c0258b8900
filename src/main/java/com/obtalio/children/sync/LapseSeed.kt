package com.obtalio.children.sync

/** What the one-shot lapse seed did. */
enum class LapseSeed {
    /** A lapse is now on record. */
    SEEDED,

    /** Nothing was lapsed, so nothing was recorded. */
    NOTHING_TO_SEED,

    /** A record already existed and was left as found. */
    ALREADY_DECIDED,

    /** No answer is cached yet. */
    UNREADABLE,

    /** A lapse was found but could not be recorded. */
    WRITE_FAILED,
}
