package com.obtalio.core.engine.policy

/**
 * Decides whether a self grant or release has to be written, given the
 * current state.
 */
object SelfGrant {

    /** A grant is needed unless the state is already 1. */
    fun needsGrant(currentState: Int): Boolean =
        currentState != 1

    /** A release is needed unless the state is already 0. */
    fun needsRelease(currentState: Int): Boolean =
        currentState != 0
}
