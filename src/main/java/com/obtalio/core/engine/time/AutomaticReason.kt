package com.obtalio.core.engine.time

/**
 * Why automatic detection concluded what it did.
 */
enum class AutomaticReason {
    /** No answer was available. */
    NO_ANSWER,

    /** The phone's zone agrees. */
    PHONE_AGREES,

    /** The zone id is not one this phone's tz database knows. */
    ZONE_UNKNOWN_TO_PHONE,

    /** No zone reads the expected offset. */
    NO_ZONE_READS_IT,

    /** The phone reads a different country. */
    COUNTRY_CHANGED,
}
