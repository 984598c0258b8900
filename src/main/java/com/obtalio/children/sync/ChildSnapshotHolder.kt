package com.obtalio.children.sync

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Suspends until [published] holds [target] — waiting on the [StateFlow]
 * itself (`first { … }`) — or [timeoutMs] elapses (returns `false`).
 */
suspend fun <T> awaitPublished(published: StateFlow<T>, target: T, timeoutMs: Long): Boolean =
    withTimeoutOrNull(timeoutMs) {
        // A StateFlow replays its current value, so an already-published target returns true at
        // once.
        published.first { it == target }
        true
    } ?: false
