/*
 * Wraps one minutes count as a serializable body, with its allowed range kept as companion
 * constants.
 */
package com.obtalio.children.network

import kotlinx.serialization.Serializable

/**
 * Тело жёсткой блокировки.
 * minutes 1..43200.
 */
@Serializable
data class ChildStrictLockBody(val minutes: Int) {
    companion object {
        const val MIN_MINUTES = 1
        /**
         * 43,200 minutes equals 30 days.
         */
        const val MAX_MINUTES = 43_200
    }
}
