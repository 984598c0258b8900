package com.obtalio.children.sync

import com.obtalio.children.data.ChildPolicyEntity

object ChildLapseSeed {

    /**
     * Seeds the lapse store from the last policy row unless the seed was already decided.
     */
    fun seedOnce(
        store: ChildLapseStore,
        readLastRow: () -> Result<ChildPolicyEntity?>,
    ): LapseSeed {
        // Checked first, so once decided the row is never read and nothing is written again.
        if (store.seedDecided) return LapseSeed.ALREADY_DECIDED

        // An existing record already decides the seed.
        if (store.hasRecord) {
            return written(store.markSeedDecided(), LapseSeed.ALREADY_DECIDED)
        }

        val row = readLastRow()
        // A read failure leaves the seed undecided, so a later call tries again.
        row.exceptionOrNull()?.let { return LapseSeed.UNREADABLE }

        // No last row: nothing to seed.
        val entity = row.getOrNull() ?: return written(store.markSeedDecided(), LapseSeed.NOTHING_TO_SEED)

        // The outcome depends on whether this write was committed.
        val stamped = store.seed(entity.mode, entity.supervisorPresent)
        return written(stamped, LapseSeed.SEEDED)
    }

    /** Maps a failed write to [LapseSeed.WRITE_FAILED]. */
    private fun written(committed: Boolean, outcome: LapseSeed): LapseSeed =
        if (committed) outcome else LapseSeed.WRITE_FAILED
}
