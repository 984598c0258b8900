package com.obtalio.core.engine.dns

import android.net.DnsResolver
import android.net.Network
import android.os.CancellationSignal
import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Whether the filtering resolver behind the pinned Private DNS host answers.
 *
 * The platform does not fail over from a pinned Private DNS host: if the host
 * does not resolve, every lookup fails. So the route only commits to a host
 * that resolves.
 */
object DnsHealth {

    private const val TAG = "ObtalioDnsHealth"
    private const val NAME = "resolver.example"
    private const val TYPE_A = 1
    private const val TIMEOUT_S = 10L

    // Inline, because the caller already waits — there is no work to hand off.
    private val direct = Executor { command -> command.run() }

    /**
     * True when [network] answers for the test name. The query is made on that
     * exact network.
     *
     * Fails open: an exception here is not evidence the resolver is broken.
     */
    fun answers(network: Network): Boolean {
        val latch = CountDownLatch(1)
        val answered = AtomicBoolean(false)
        val cancel = CancellationSignal()
        try {
            DnsResolver.getInstance().rawQuery(
                network,
                NAME,
                DnsResolver.CLASS_IN,
                TYPE_A,
                DnsResolver.FLAG_NO_CACHE_LOOKUP,
                direct,
                cancel,
                object : DnsResolver.Callback<ByteArray> {
                    override fun onAnswer(answer: ByteArray, rcode: Int) {
                        answered.set(true)
                        latch.countDown()
                    }

                    override fun onError(error: DnsResolver.DnsException) {
                        Log.w(TAG, "No answer from the pinned resolver: ${error.code}")
                        latch.countDown()
                    }
                },
            )
            if (!latch.await(TIMEOUT_S, TimeUnit.SECONDS)) {
                cancel.cancel()
                Log.w(TAG, "The pinned resolver did not answer within ${TIMEOUT_S}s")
            }
        } catch (error: Exception) {
            Log.e(TAG, "Could not ask the platform resolver", error)
            return true
        }
        return answered.get()
    }
}
