package com.obtalio.core.data

import com.obtalio.core.data.db.entity.RuleEntity

/**
 * What a fetch is allowed to do to the table.
 *
 * A local rule missing from the server's list is read as gone and deleted, unless it is still
 * in flight. Every served rule is upserted, unless a delete of it is pending.
 */
internal object RuleMirror {

    /**
     * Rules still waiting for the server to create or delete them; their absence from the
     * server's list does not mean they are gone.
     */
    private val IN_FLIGHT = setOf(
        "pending_create",
        "pending_delete",
    )

    data class Plan(val deleteIds: List<String>, val upserts: List<RuleEntity>)

    /**
     * [served] is upserted whether a rule is new or merely changed.
     */
    fun plan(local: List<RuleEntity>, served: List<RuleEntity>): Plan {
        // A set, so each local rule's check is a single lookup.
        val held = served.mapTo(HashSet()) { it.id }
        // A rule pending delete that the server no longer lists is also kept, so its queued delete
        // can still be sent.
        val deleteIds = local
            .filter { it.id !in held && it.syncState !in IN_FLIGHT }
            .map { it.id }

        // Rules held locally with a delete still pending.
        val deleted = local.filter { it.syncState == "pending_delete" }
            .mapTo(HashSet()) { it.id }
        // A rule being deleted is not brought back by the fetch.
        val upserts = served.filterNot { it.id in deleted }

        return Plan(deleteIds, upserts)
    }
}
