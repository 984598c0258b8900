package com.obtalio.children.sync

import android.util.Log

import com.obtalio.children.data.ChildDashboardCache
import com.obtalio.children.network.ChildMeDto
import com.obtalio.children.network.ChildrenApi
import com.obtalio.core.data.db.entity.PendingMutationEntity
import com.obtalio.core.data.repo.CommandsRepository
import com.obtalio.core.data.repo.OutboxRepository
import com.obtalio.core.network.ApiCall
import com.obtalio.core.network.ApiResult
import com.obtalio.core.network.dto.CommandAck

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

@Singleton
class ChildMutationDrainer @Inject constructor(
    private val api: ChildrenApi,
    private val outbox: OutboxRepository,
    private val commands: CommandsRepository,
    private val cache: ChildDashboardCache,
    private val outcomes: ChildMutationOutcomes,
    private val json: Json,
) {

    /** Sends the oldest rows in order; returns false at the first row that asks to stop. */
    suspend fun drain(): Boolean {
        // At most BATCH (8) of the oldest rows are taken per call, and they are sent strictly in
        // order. Stopping at the first STOP keeps a later row from reaching the server before an
        // earlier one.
        for (row in outbox.oldest(BATCH)) {
            val outcome = try {
                send(row)
            } catch (error: SerializationException) {
                // A payload that does not decode, such as one an older version stored, can never
                // be sent either, so it is dropped like an unknown kind.
                Log.e(TAG, "Undecodable ${row.kind} payload - dropping it", error)
                outbox.remove(row.seq)
                Outcome.CONTINUE
            } catch (error: Exception) {
                Log.e(TAG, "Unhandled failure draining ${row.kind}", error)
                Outcome.STOP
            }
            when (outcome) {
                Outcome.STOP -> return false
                Outcome.CONTINUE -> Unit
            }
        }
        // True means this batch went through, not that the outbox is empty. Rows beyond the first
        // 8 wait for another call.
        return true
    }

    private suspend fun send(row: PendingMutationEntity): Outcome = when (row.kind) {
        "child_request_link" -> sendLinkRequest(row)
        "child_respond_link" -> sendLinkResponse(row)
        "ack_command" -> sendAck(row)
        "child_patch_profile" -> sendProfile(row)
        "child_patch_modes" -> sendModes(row)
        "child_start_strict_lock" -> sendStrictLock(row)
        "child_patch_mode_app" -> sendModeApp(row)
        "child_managed_supervision" -> sendManagedSupervision(row)
        else -> {
            // An unknown kind can never be sent, so it is removed rather than left at the head of
            // the queue where it would block every later row.
            Log.e(TAG, "Unknown mutation kind '${row.kind}' - dropping it")
            outbox.remove(row.seq)
            Outcome.CONTINUE
        }
    }

    private suspend fun sendProfile(row: PendingMutationEntity): Outcome {
        val envelope = json.decodeFromString(ChildProfileEnvelope.serializer(), row.payload)
        return finishMe(row, ApiCall.execute { api.patchProfile(envelope.patch) })
    }

    private suspend fun sendModes(row: PendingMutationEntity): Outcome {
        val envelope = json.decodeFromString(ChildModesEnvelope.serializer(), row.payload)
        return finishMe(row, ApiCall.execute { api.patchModes(envelope.patch) })
    }

    /** A returned `/me` snapshot is written to the cache before the row is accepted. */
    private suspend fun finishMe(
        row: PendingMutationEntity,
        result: ApiResult<ChildMeDto>,
    ): Outcome = when (result) {
        is ApiResult.Success -> {
            // The snapshot is cached before the row is removed. If the write throws, the row stays
            // and is sent again.
            cache.writeMe(result.value)
            accept(row)
            Outcome.CONTINUE
        }

        is ApiResult.Refused -> refused(row, result)
        else -> defer(row, result)
    }

    private suspend fun sendStrictLock(row: PendingMutationEntity): Outcome {
        val envelope = json.decodeFromString(ChildStrictLockEnvelope.serializer(), row.payload)
        return finishMe(row, ApiCall.execute { api.startStrictLock(envelope.body) })
    }

    private suspend fun sendModeApp(row: PendingMutationEntity): Outcome {
        val envelope = json.decodeFromString(ChildModeAppEnvelope.serializer(), row.payload)
        return when (val result = ApiCall.execute { api.patchModeApp(envelope.patch) }) {
            is ApiResult.Success -> {
                accept(row)
                Outcome.CONTINUE
            }
            is ApiResult.Refused -> refused(row, result)
            else -> defer(row, result)
        }
    }

    /** Has no payload to decode; the request carries no body. */
    private suspend fun sendManagedSupervision(row: PendingMutationEntity): Outcome =
        finishMe(row, ApiCall.execute { api.enableManagedSupervision() })

    private suspend fun sendLinkRequest(row: PendingMutationEntity): Outcome {
        val envelope = json.decodeFromString(ChildLinkRequestEnvelope.serializer(), row.payload)
        return when (val result = ApiCall.execute { api.requestLink(envelope.body) }) {
            is ApiResult.Success -> {
                accept(row)
                Outcome.CONTINUE
            }
            is ApiResult.Refused -> refused(row, result)
            else -> defer(row, result)
        }
    }

    private suspend fun sendLinkResponse(row: PendingMutationEntity): Outcome {
        val envelope = json.decodeFromString(ChildLinkResponseEnvelope.serializer(), row.payload)
        val result = if (envelope.accept) {
            ApiCall.execute { api.acceptLink(envelope.requestId) }
        } else {
            ApiCall.execute { api.rejectLink(envelope.requestId) }
        }
        return when (result) {
            is ApiResult.Success -> {
                accept(row)
                Outcome.CONTINUE
            }
            is ApiResult.Refused -> refused(row, result)
            else -> defer(row, result)
        }
    }

    private suspend fun sendAck(row: PendingMutationEntity): Outcome {
        val envelope = json.decodeFromString(ChildAckEnvelope.serializer(), row.payload)
        return when (
            val result = ApiCall.execute { api.ackCommand(envelope.commandId, CommandAck(envelope.status, envelope.detail)) }
        ) {
            is ApiResult.Success -> {
                // Marking the command acked comes before removing the row. A failure in between
                // leaves the row to be re-sent rather than an ack lost. Acks are not reported to
                // outcomes.
                commands.markAcked(envelope.commandId)
                outbox.remove(row.seq)
                Outcome.CONTINUE
            }
            // A refused ack is treated as done: the command is marked acked and the row dropped.
            is ApiResult.Refused -> {
                commands.markAcked(envelope.commandId)
                outbox.remove(row.seq)
                Outcome.CONTINUE
            }
            else -> defer(row, result)
        }
    }

    private suspend fun accept(row: PendingMutationEntity) {
        outbox.remove(row.seq)
        outcomes.accepted(row.kind, row.clientId, row.payload)
    }

    /** A refused row is dropped and reported. */
    private suspend fun refused(row: PendingMutationEntity, refusal: ApiResult.Refused): Outcome {
        Log.w(TAG, "${row.kind} refused: ${refusal.rawCode} (${refusal.httpStatus})")
        outbox.remove(row.seq)
        outcomes.refused(row.kind, row.clientId, refusal.rawCode, row.payload)
        return Outcome.CONTINUE
    }

    /**
     * Offline, unauthorized and unknown results always stop the drain and keep the row. Only
     * repeated broken answers can drop it.
     */
    private suspend fun defer(row: PendingMutationEntity, result: ApiResult<*>): Outcome {
        val lastError = when (result) {
            is ApiResult.Offline -> result.cause.javaClass.simpleName
            is ApiResult.Broken -> "http ${result.httpStatus}"
            ApiResult.Unauthorized -> "unauthorized"
            else -> "unknown"
        }
        // The failure is recorded even when the row is then dropped.
        outbox.recordFailure(row.seq, lastError)
        // Only broken answers can get a row dropped after too many attempts.
        if (result is ApiResult.Broken && row.attempts + 1 >= MAX_BROKEN_ATTEMPTS) {
            Log.e(
                TAG,
                "Dropping ${row.kind} after ${row.attempts + 1} broken answers " +
                    "($lastError) - it is blocking the queue",
            )
            outbox.remove(row.seq)
            return Outcome.CONTINUE
        }
        return Outcome.STOP
    }

    private enum class Outcome { CONTINUE, STOP }

    private companion object {
        const val TAG = "ChildOutbox"
        const val BATCH = 8
        const val MAX_BROKEN_ATTEMPTS = 20
    }
}
