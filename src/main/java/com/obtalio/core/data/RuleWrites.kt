package com.obtalio.core.data

import com.obtalio.core.data.db.entity.RuleEntity

/**
 * What a delete or an edit is allowed to do to a stored rule: a locked rule is refused, a rule
 * the server was never sent is handled on the device alone, and the rest is queued.
 */
internal object RuleWrites {
    enum class Delete { REFUSED, DROP_UNSENT, QUEUE }
    enum class Edit { REFUSED, REWRITE_CREATE, QUEUE_PATCH }

    fun delete(stored: RuleEntity, nowMs: Long): Delete = when {
        // Checked first: a locked rule that was never sent is still refused.
        stored.isLocked(nowMs) -> Delete.REFUSED
        neverSent(stored) -> Delete.DROP_UNSENT
        else -> Delete.QUEUE
    }

    /**
     * As with delete, the lock is checked before the unsent test.
     */
    fun edit(stored: RuleEntity, nowMs: Long): Edit = when {
        stored.isLocked(nowMs) -> Edit.REFUSED
        // The server has no copy to patch, so the pending create is rewritten instead.
        neverSent(stored) -> Edit.REWRITE_CREATE
        else -> Edit.QUEUE_PATCH
    }

    /** Known only to this device: still pending its create, or carrying a client-made id. */
    fun neverSent(stored: RuleEntity): Boolean =
        stored.syncState == "pending_create" || stored.id.startsWith("client:")
}
