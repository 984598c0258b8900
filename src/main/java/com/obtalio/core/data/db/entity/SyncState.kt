/*
 * Defines four string constants, one for each state of the sync state machine.
 */
package com.obtalio.core.data.db.entity

/** Sync state machine constants. */
object SyncState {
    const val SYNCED = "synced"
    const val PENDING_CREATE = "pending_create"
    const val PENDING_DELETE = "pending_delete"
    const val REFUSED = "refused"
}
