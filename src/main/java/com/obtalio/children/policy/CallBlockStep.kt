package com.obtalio.children.policy

/** What one call-block pass does to the device-owner outgoing-call flag. */
enum class CallBlockStep {
    /** The flag already says what the policy wants. */
    NONE,

    /** Set the flag: outgoing calls are blocked. */
    BLOCK,

    /** Clear the flag: outgoing calls are allowed again. */
    UNBLOCK,
}
