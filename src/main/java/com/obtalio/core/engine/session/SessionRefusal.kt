package com.obtalio.core.engine.session

/** Why the engine refused to act on a session. */
enum class SessionRefusal {
    /** A session is already running. */
    SESSION_RUNNING,

    /**
     * These reasons reach the caller through SessionOutcome.Refused, not as exceptions.
     */
    STATE_KIOSK,

    PROTECTION_OFF,

    FLOOR_ITEM,

    /** The requested duration is not usable. */
    INVALID_DURATION,

    SESSION_MANDATORY,

    /** There is no running session to act on. */
    NO_SESSION,
}
