package com.obtalio.core.engine.time

/**
 * Where the hand back to the stands stands. [OWED] once we stop controlling a clock we did grant
 * and the stands have not yet answered for it. [SETTLING] once they have, and an answer is being
 * trusted. [DONE] once a verdict has been acted on.
 */
enum class HandBack { OWED, SETTLING, DONE }
