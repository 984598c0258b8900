package com.obtalio.core.data.db.entity

/**
 * Ack states of a command in the local ledger.
 */
object AckState {
    /**
     * Default state for a new ledger row. These values are stored, so renaming breaks existing
     * rows.
     */
    const val RUNNING = "running"
    const val PENDING_ACK = "pending_ack"
    const val ACKED = "acked"
}
