package com.obtalio.core.engine.calls

import android.content.Context
import android.telecom.Call
import android.telecom.CallScreeningService
import android.util.Log
import com.obtalio.core.data.prefs.SessionStore
import com.obtalio.core.engine.policy.TrustedClock
import com.obtalio.core.engine.spi.EngineHooks

/**
 * Silent pre-ring rejection of incoming calls while protection is active.
 *
 *   - Reject (`setDisallowCall`+`setRejectCall`+`setSkipNotification`) rather than silence.
 *   - Fail-open: any exception on the decision path allows the call and is logged.
 */
class StrictCallScreeningService : CallScreeningService() {

    override fun onScreenCall(callDetails: Call.Details) {
        val response = try {
            val builder = CallResponse.Builder()
            if (shouldReject(callDetails)) {
                // Silent: reject the ring outright, no notification.
                rejectSilently(builder)
            }
            builder.build()
        } catch (e: Exception) {
            Log.e(TAG, "Screening failed - allowing the call", e)
            CallResponse.Builder().build()
        }
        // Both paths reach this call, so every screened call gets a response.
        respondToCall(callDetails, response)
    }

    private fun rejectSilently(builder: CallResponse.Builder): CallResponse.Builder =
        builder.setDisallowCall(true).setRejectCall(true).setSkipNotification(true)

    private fun shouldReject(callDetails: Call.Details): Boolean =
        IncomingCallVerdict.rejects(
            incoming = callDetails.callDirection == Call.Details.DIRECTION_INCOMING,
            protecting = EngineHooks.enforcing() && !EngineHooks.teardown.inProgress(),
            // Late-bound so the rule is evaluated at the moment of the ring.
            productRule = EngineHooks.incomingCalls?.let { gate ->
                { gate.rejects(EngineHooks.nowMs()) }
            },
            strictSessionRunning = ::strictSessionRunning,
        )

    /** True while a session of type Strict has time remaining on the trusted clock. */
    private fun strictSessionRunning(): Boolean = try {
        val store = SessionStore(applicationContext)
        // Remaining time is measured on the trusted clock, not on device time. At 0 ms left the
        // session counts as ended.
        store.type == SESSION_TYPE_STRICT && store.remainingMs(TrustedClock(applicationContext).nowMs()) > 0L
    } catch (e: Exception) {
        Log.e(TAG, "Could not read the session mirror - allowing the call", e)
        // A read failure counts as "no Strict session", so the call is allowed.
        false
    }

    private companion object {
        const val TAG = "AdultsCallScreen"

        const val SESSION_TYPE_STRICT = "strict"
    }
}
