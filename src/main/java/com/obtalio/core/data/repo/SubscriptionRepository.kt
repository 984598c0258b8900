package com.obtalio.core.data.repo

import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.db.entity.SubscriptionStateEntity
import kotlinx.coroutines.flow.Flow

/** Cached mirror of the single [SubscriptionStateEntity] row (always stored under id 1). */
class SubscriptionRepository(private val db: ObtalioDatabase) {

    private val states = db.subscriptionStateDao()

    /**
     * Reads row 1, the only row that mirror writes.
     */
    fun observe(): Flow<SubscriptionStateEntity?> = states.observe(1)

    suspend fun current(): SubscriptionStateEntity? = states.current(1)

    /** Mirror the latest subscription snapshot into the single cached row. */
    suspend fun mirror(state: SubscriptionStateEntity) {
        // Forcing id 1 makes every snapshot overwrite the one row instead of adding another.
        states.upsert(state.copy(id = 1))
    }

    /** Set the derived display state of the cached subscription. */
    suspend fun setDerivedState(state: String) = states.setState(1, state)

    /** Record the k the last escalation notification was fired for. */
    suspend fun setLastFiredK(k: Int?) = states.setLastFiredK(1, k)
}
