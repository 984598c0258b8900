/*
 * Records a command's result and queues its acknowledgement for upload. The queue call skips
 * commands already acked, marks the command executed, then puts a JSON envelope of id, status and
 * detail in the outbox.
 */
package com.obtalio.children.sync

import com.obtalio.core.data.repo.CommandsRepository
import com.obtalio.core.data.repo.OutboxRepository
import com.obtalio.core.engine.spi.CommandAckQueue
import com.obtalio.core.engine.spi.EngineHooks

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.json.Json

@Singleton
class ChildCommandAckBinder @Inject constructor(
    private val commands: CommandsRepository,
    private val outbox: OutboxRepository,
    private val json: Json,
) : CommandAckQueue {
    override suspend fun queue(commandId: String, status: String, detail: String?) {
        if (commands.byId(commandId)?.ackState == "acked") return // غمز مكرر: لا إثبات جديد لأمر مثبت
        // A command that byId cannot find also passes the check above and reaches this step.
        commands.markExecuted(commandId, status, detail)
        // The command id doubles as the outbox client id.
        outbox.enqueueLatest(
            kind = "ack_command",
            payloadJson = json.encodeToString(ChildAckEnvelope.serializer(), ChildAckEnvelope(commandId, status, detail)),
            clientId = commandId,
            createdAtMs = EngineHooks.nowMs(),
        )
    }
}
