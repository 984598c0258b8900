package com.obtalio.children.sync

/**
 * What a refused bearer does on this tick. [run] returns a tick and holds no handle to the
 * enforcement plane, so it cannot reconcile, assert or arm anything itself.
 */
internal class RefusedBearerStep(
    private val recovery: RefusedBearer,
    private val lapse: ChildLapseStore,
    private val isRefused: () -> Boolean,
    private val clearRefused: () -> Unit,
    private val reissue: suspend () -> Reissue,
    /** Stops live updates while the bearer stays refused or is waiting. */
    private val stopLive: () -> Unit,
) {
    /**
     * Run one refused-mode tick. A still-refused bearer carries the lapse already on record, as
     * read by [keptAnswer].
     */
    suspend fun run(): RefusedBearerTick {
        // With no refusal on record, no reissue is attempted and live updates are left alone.
        if (!isRefused()) return RefusedBearerTick.NotRefused
        return when (recovery.recover(reissue)) {
            BearerRecovery.RECOVERED -> {
                // The refusal is cleared only once a fresh token is in hand.
                clearRefused()
                RefusedBearerTick.Recovered
            }
            BearerRecovery.REFUSED -> {
                stopLive()
                RefusedBearerTick.Refused(keptAnswer())
            }
            BearerRecovery.WAITING -> {
                stopLive()
                RefusedBearerTick.Waiting
            }
        }
    }

    /**
     * Any exception from the store, not only a missing record, yields null, so Refused may carry
     * no lapse.
     */
    private fun keptAnswer() = try {
        lapse.current()
    } catch (_: Exception) {
        // A store that cannot be read yields no kept answer.
        null
    }
}
