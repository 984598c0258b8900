package com.obtalio.children.selfbind

import android.content.Context
import com.obtalio.core.network.installlog.InstallLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * While a self-bind runs, sends its step log to the backend every [SEND_MS], so support sees how
 * far the phone got without waiting for the end of the run.
 */
object SupportChannel {

    private const val SEND_MS = 30_000L

    private var job: Job? = null

    /** Starts sending until [running] answers false; a second start while it sends does nothing. */
    @Synchronized
    fun start(context: Context, scope: CoroutineScope, running: () -> Boolean) {
        if (job?.isActive == true) return
        val app = context.applicationContext
        job = scope.launch {
            while (running()) {
                InstallLog.sendPendingInBackground(app)
                delay(SEND_MS)
            }
        }
    }
}
