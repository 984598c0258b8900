package com.obtalio.children.selfbind

import android.content.Context

/** Logs every phase transition; never returns. */
internal suspend fun beginLog(context: Context) {
    // Suspends inside collect for as long as the flow emits, so launch this separately.
    SelfBindSession.phase.collect(PhaseLogCollector(context))
}
