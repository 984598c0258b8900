package com.obtalio.children.sync

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Diffuse les résultats de mutation, acceptés ou refusés. Sans rejeu ; si le tampon est plein, les événements les plus anciens sont abandonnés.

- [accepted] — émet un [Outcome] sans code de rejet.
- [refused] — émet un [Outcome] avec le code de rejet reçu, ou [UNKNOWN_CODE] si ce code est vide.*/
@Singleton
class ChildMutationOutcomes @Inject constructor() {

    data class Outcome(
        val kind: String,
        val clientId: String,
        /** Code de rejet, ou [ChildMutationOutcomes.UNKNOWN_CODE] s'il était vide. Null lors de l'acceptation. */
        val rawCode: String?,
        val payload: String,
    ) {
        val accepted: Boolean get() = rawCode == null
        /**
         * Only the payload length is printed, keeping its content out of logs.
         */
        override fun toString(): String = "Outcome(kind=$kind, clientId=$clientId, rawCode=$rawCode, payload=<${payload.length} chars>)"
    }

    /**
     * With DROP_OLDEST, tryEmit always succeeds and never suspends. Events emitted while no one
     * collects are lost, and a slow collector loses the oldest once 16 are pending.
     */
    private val _events = MutableSharedFlow<Outcome>(replay = 0, extraBufferCapacity = BUFFER, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: SharedFlow<Outcome> = _events.asSharedFlow()

    fun accepted(kind: String, clientId: String, payload: String) {
        _events.tryEmit(Outcome(kind, clientId, rawCode = null, payload = payload))
    }

    fun refused(kind: String, clientId: String, rawCode: String, payload: String) {
        // ifBlank also maps whitespace-only codes to UNKNOWN_CODE, so a refusal always keeps a
        // non-null code and never reads as accepted.
        _events.tryEmit(Outcome(kind, clientId, rawCode = rawCode.ifBlank { UNKNOWN_CODE }, payload = payload))
    }

    companion object {
        const val UNKNOWN_CODE = "unknown"
        private const val BUFFER = 16
    }
}
