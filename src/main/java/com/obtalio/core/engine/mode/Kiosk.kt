package com.obtalio.core.engine.mode

/** What screen pinning is for, by mode. */
enum class Kiosk {
    /** No strict mode is asking for pinning. */
    NONE,

    /** Pinning for strict mode. */
    STRICT,

    /** Pinning for study mode. */
    STUDY,

    /** Pinning for sleep mode. */
    SLEEP,

    /** Pinning taken from the applied state rather than derived from a mode. */
    STATE,
}
