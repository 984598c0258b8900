package com.obtalio.children.sync

/**
 * The outcome of recovering the child's bearer token.
 */
enum class BearerRecovery {
    RECOVERED,

    REFUSED,

    WAITING,
}
