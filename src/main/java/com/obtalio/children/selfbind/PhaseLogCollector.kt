/*
 * Passes each collected session phase, together with the stored context, to
 * SelfBindSession.logPhase.
 */
package com.obtalio.children.selfbind

import android.content.Context

import kotlinx.coroutines.flow.FlowCollector

internal class PhaseLogCollector(private val context: Context) : FlowCollector<SelfBindSession.Phase> {
    /**
     * The flow waits for this call to return before it delivers the next phase.
     */
    override suspend fun emit(value: SelfBindSession.Phase) { SelfBindSession.logPhase(context, value) }
}
