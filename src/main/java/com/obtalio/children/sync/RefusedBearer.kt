package com.obtalio.children.sync

/**
 * Spaces out re-pairing attempts after a refused bearer: the next attempt waits [afterAnswerMs]
 * after the vault answered and [afterSilenceMs] after it was unreachable. A call before that
 * reports [BearerRecovery.WAITING] without attempting.
 */
internal class RefusedBearer(
    private val nowElapsed: () -> Long,
    private val afterAnswerMs: Long = AFTER_ANSWER_MS,
    private val afterSilenceMs: Long = AFTER_SILENCE_MS,
) {
    @Volatile private var nextAttemptAtElapsed = 0L

    suspend fun recover(reissue: suspend () -> Reissue): BearerRecovery {
        // The deadline starts at 0, so the first call always attempts.
        if (nowElapsed() < nextAttemptAtElapsed) return BearerRecovery.WAITING

        val outcome = reissue()
        // Measured after reissue returns. A refusal at 100,000 ms allows the next try at 160,000;
        // silence at 100,000 allows one at 130,000.
        nextAttemptAtElapsed = nowElapsed() +
            if (outcome == Reissue.UNREACHABLE) afterSilenceMs else afterAnswerMs

        return when (outcome) {
            Reissue.REISSUED -> BearerRecovery.RECOVERED
            Reissue.REFUSED -> BearerRecovery.REFUSED
            // Silence maps to WAITING, not REFUSED, so the caller gets no kept answer for it.
            Reissue.UNREACHABLE -> BearerRecovery.WAITING
        }
    }

    companion object {
        const val AFTER_ANSWER_MS = 60_000L

        const val AFTER_SILENCE_MS = 30_000L
    }
}
