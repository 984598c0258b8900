package com.obtalio.core.data.repo

import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.db.dao.CommandSeenDao
import com.obtalio.core.data.db.entity.CommandSeenEntity

/**
 * Persists seen/acked command ids. A command may arrive more than once: [claim] lets
 * exactly one arrival win, and the ack-tracking methods keep "executed" and "acked" apart.
 */
class CommandsRepository(private val db: ObtalioDatabase) {

    /**
     * claim counts a returned row id of -1 as an existing row, and that is what makes only one
     * arrival win.
     */
    private val commands: CommandSeenDao = db.commandSeenDao()

    /** Try to claim a command. Returns true if it was newly claimed (execute it), false if
     * it was already seen. */
    suspend fun claim(id: String, type: String, receivedAtMs: Long): Boolean =
        commands.insertIfNew(
            CommandSeenEntity(id, type, receivedAtMs, "running"),
        ) != -1L

    suspend fun byId(id: String): CommandSeenEntity? = commands.byId(id)

    /** Every command that has not been acked yet. */
    suspend fun unfinished(): List<CommandSeenEntity> = commands.unfinished("acked")

    /** Record the executor's status and detail; the command stays pending until [markAcked]. */
    suspend fun markExecuted(id: String, status: String, detail: String?) {
        // The "pending_ack" state keeps the row in unfinished(), so an executed but unacked
        // command is still listed.
        commands.markAck(
            id,
            "pending_ack",
            status,
            detail,
        )
    }

    suspend fun markAcked(id: String) {
        // Acked rows leave unfinished() and become eligible for pruneAckedBefore.
        commands.markAck(
            id,
            "acked",
            null,
            null,
        )
    }

    suspend fun pruneAckedBefore(beforeMs: Long) {
        // Only acked rows older than beforeMs are deleted; pending ones are kept.
        commands.deleteAckedBefore("acked", beforeMs)
    }
}
