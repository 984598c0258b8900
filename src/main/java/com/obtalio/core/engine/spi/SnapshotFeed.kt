package com.obtalio.core.engine.spi

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow

/**
 * Shared collect loop for snapshot sources: waits until the source is readable, collects it,
 * and re-subscribes after a delay when the collection throws.
 */
object SnapshotFeed {
    /** Poll cadence for the readability gate. */
    const val POLL_MS: Long = 1000

    /** Retry interval after a collection ends or throws. */
    const val RETRY_MS: Long = 2000

    /**
     * Suspend until [readable] returns true, re-checking every [pollMs].
     */
    suspend fun awaitReadable(readable: () -> Boolean, pollMs: Long = POLL_MS) {
        // Checks before the first delay, so an already readable source returns immediately.
        while (!readable()) delay(pollMs)
    }

    /**
     * Collect [source] forever into [sink].
     *
     * A [CancellationException] is rethrown; any other exception is passed to [onFailure], and
     * the source is collected again after [retryMs].
     */
    suspend fun <T> collect(
        readable: () -> Boolean,
        source: () -> Flow<T>,
        pollMs: Long = POLL_MS,
        retryMs: Long = RETRY_MS,
        onFailure: (Throwable) -> Unit,
        sink: suspend (T) -> Unit,
    ) {
        while (true) {
            awaitReadable(readable, pollMs)
            try {
                source().collect { sink(it) }
            } catch (cancellation: CancellationException) {
                // Coroutine cancellation arrives as this type, and swallowing it would keep the
                // loop running.
                throw cancellation
            } catch (throwable: Exception) {
                onFailure(throwable)
            }
            // Also runs after a flow completes normally, so a finished flow is resubscribed.
            delay(retryMs)
        }
    }
}
