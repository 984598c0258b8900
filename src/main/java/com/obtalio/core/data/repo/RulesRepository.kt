package com.obtalio.core.data.repo

import androidx.room.withTransaction

import com.obtalio.core.data.RuleWrites
import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.db.entity.PendingMutationEntity
import com.obtalio.core.data.db.entity.RuleEntity

import kotlinx.coroutines.flow.Flow

/**
 * The local rule store together with the pending-mutation outbox.
 *
 * Every write that touches both halves runs in a single [withTransaction], so
 * a rule row and its outbox entry change together or not at all.
 *
 * Nothing here reaches the network. This class only records intent.
 */
class RulesRepository(private val db: ObtalioDatabase) {

    private val rules = db.ruleDao()
    private val outbox = db.pendingMutationDao()

    // --- Reads --------------------------------------------------------------

    /** The visible list — every rule that is not pending deletion. */
    fun observeActive(): Flow<List<RuleEntity>> = rules.observeActive("pending_delete")

    /** One-shot snapshot of the same list. */
    suspend fun listActive(): List<RuleEntity> = rules.listActive("pending_delete")

    suspend fun byId(id: String): RuleEntity? = rules.byId(id)

    /** The local rule of the given [kind] that [target] resolves to. */
    suspend fun byTarget(target: String, kind: String): RuleEntity? = rules.byTarget(target, kind)

    // --- Local edits --------------------------------------------------------

    /**
     * Store a new rule as `pending_create` and queue its create mutation.
     * Returns the outbox row id.
     */
    suspend fun createLocal(rule: RuleEntity, mutationKind: String, payloadJson: String, createdAtMs: Long): Long =
        db.withTransaction {
            rules.upsert(rule.copy(syncState = "pending_create"))
            outbox.insert(
                PendingMutationEntity(
                    kind = mutationKind,
                    payload = payloadJson,
                    clientId = rule.id,
                    createdAt = createdAtMs,
                )
            )
        }

    /**
     * Apply an edit as classified by [RuleWrites.edit].
     *
     * A rule whose create is still queued gets its create rewritten; otherwise
     * a `patch_rule` is queued. Returns `false` when the rule is missing or the
     * edit is refused.
     */
    suspend fun editLocal(
        updated: RuleEntity,
        createKind: String,
        createPayloadJson: String,
        patchPayloadJson: String,
        createdAtMs: Long,
        nowMs: Long,
    ): Boolean = db.withTransaction {
        // A missing rule writes nothing and reports false, the same as a refusal.
        val current = rules.byId(updated.id) ?: return@withTransaction false
        when (RuleWrites.edit(current, nowMs)) {
            RuleWrites.Edit.REFUSED -> false

            RuleWrites.Edit.REWRITE_CREATE -> {
                // Replace the queued create with one carrying the edited rule.
                outbox.byClientId(current.id, createKind)?.let { pending -> outbox.deleteBySeq(pending.seq) }
                rules.upsert(updated.copy(syncState = "pending_create", refusedCode = null))
                outbox.insert(
                    PendingMutationEntity(
                        kind = createKind,
                        payload = createPayloadJson,
                        clientId = current.id,
                        createdAt = createdAtMs,
                    )
                )
                true
            }

            RuleWrites.Edit.QUEUE_PATCH -> {
                // The row goes straight back to synced; the pending patch lives only in the
                // outbox, so a later delete or echo never sees a pending_patch state.
                rules.upsert(updated.copy(syncState = "synced", refusedCode = null))
                outbox.insert(
                    PendingMutationEntity(
                        kind = "patch_rule",
                        payload = patchPayloadJson,
                        clientId = current.id,
                        createdAt = createdAtMs,
                    )
                )
                true
            }
        }
    }

    /**
     * Delete a rule as classified by [RuleWrites.delete].
     *
     *  - refused: nothing changes.
     *  - unsent: the queued create is dropped and the row removed.
     *  - server-backed: the row is tombstoned and the delete queued.
     *
     * Returns `false` when the rule is missing or the delete is refused.
     */
    suspend fun deleteLocal(
        ruleId: String,
        mutationKind: String,
        payloadJson: String,
        createdAtMs: Long,
        nowMs: Long,
    ): Boolean = db.withTransaction {
        val current = rules.byId(ruleId) ?: return@withTransaction false
        when (RuleWrites.delete(current, nowMs)) {
            RuleWrites.Delete.REFUSED -> false

            RuleWrites.Delete.DROP_UNSENT -> {
                // deleteLocal is not told which create kind was queued, so both kinds are tried;
                // the one not queued finds no row and is skipped.
                for (kind in CREATE_KINDS) {
                    outbox.byClientId(ruleId, kind)?.let { pending -> outbox.deleteBySeq(pending.seq) }
                }
                rules.deleteById(ruleId)
                true
            }

            RuleWrites.Delete.QUEUE -> {
                // The row is kept as a tombstone that the active reads filter out; only
                // confirmDeleted removes it.
                rules.markSyncState(ruleId, "pending_delete", null)
                outbox.insert(
                    PendingMutationEntity(
                        kind = mutationKind,
                        payload = payloadJson,
                        clientId = ruleId,
                        createdAt = createdAtMs,
                    ),
                )
                true
            }
        }
    }

    // --- Confirmed sync -----------------------------------------------------

    /** Adopt the server's copy of a patched rule and drop its outbox row. */
    suspend fun adoptPatched(server: RuleEntity, outboxSeq: Long) {
        db.withTransaction {
            // A server echo must not stomp a tombstone a later delete wrote.
            val current = rules.byId(server.id)
            // A null row means the rule was already deleted locally; skipping the upsert keeps the
            // echo from bringing it back.
            if (current != null && current.syncState != "pending_delete") {
                rules.upsert(server.copy(syncState = "synced"))
            }
            // The outbox row is dropped even when the echo is ignored, so the patch is not sent
            // again.
            outbox.deleteBySeq(outboxSeq)
        }
    }

    /** Replace the locally created row with the server's and drop its outbox row. */
    suspend fun adoptServerRule(clientId: String, server: RuleEntity, outboxSeq: Long) {
        db.withTransaction {
            // The server row may carry a different id from the client one; deleting first keeps
            // the two from both remaining. If the ids match, the upsert simply re-adds it.
            rules.deleteById(clientId)
            rules.upsert(server.copy(syncState = "synced"))
            outbox.deleteBySeq(outboxSeq)
        }
    }

    /** A confirmed delete removes the row — nothing left to retry. */
    suspend fun confirmDeleted(ruleId: String, outboxSeq: Long) {
        db.withTransaction {
            rules.deleteById(ruleId)
            outbox.deleteBySeq(outboxSeq)
        }
    }

    /** Park a rule the server refused, recording [code], and drop its outbox row. */
    suspend fun markRefused(ruleId: String, code: String?, outboxSeq: Long) {
        db.withTransaction {
            // The outbox row goes too, so a refused rule is never retried automatically; it stays
            // stored until edited or deleted.
            rules.markSyncState(ruleId, "refused", code)
            outbox.deleteBySeq(outboxSeq)
        }
    }

    private companion object {
        /**
         * These must match the mutation kinds callers pass to createLocal, or an unsent create
         * survives its rule's deletion.
         */
        val CREATE_KINDS = listOf("create_app_rule", "create_site_rule")
    }
}
