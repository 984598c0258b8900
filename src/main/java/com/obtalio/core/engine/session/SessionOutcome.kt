package com.obtalio.core.engine.session

/**
 * The result of asking the engine to act on a session.
 */
sealed interface SessionOutcome {
    /**
     * Started and Extended carry the end time; Ended and Refused carry none.
     */
    data class Started(val clientId: String, val endsAtMs: Long) : SessionOutcome

    data class Extended(val clientId: String, val endsAtMs: Long) : SessionOutcome

    data class Ended(val clientId: String) : SessionOutcome

    data class Refused(val reason: SessionRefusal) : SessionOutcome
}
