package com.obtalio.core.engine.report

import android.util.Log
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The one door events go out through.
 *
 * An event raised before a sink is bound, or refused by the sink, is held and written out when a
 * sink is bound.
 */
object DeviceEvents {
    private const val TAG = "AdultsEvents"

    @Volatile private var sink: DeviceEventSink? = null
    private val buffer = ConcurrentLinkedQueue<DeviceEvent>()

    fun bind(target: DeviceEventSink) {
        // The sink is set before the flush, so events raised during it go straight to the sink,
        // possibly ahead of older held ones.
        sink = target
        while (true) {
            val event = buffer.poll() ?: break
            // If a flush write throws, that event is logged and lost. It is not held again, and
            // the flush carries on.
            try {
                target.write(event)
            } catch (e: Exception) {
                Log.e(TAG, "Could not flush a buffered ${event.type} event", e)
            }
        }
    }

    fun raise(type: String, atMs: Long = System.currentTimeMillis(), detail: String? = null) {
        val event = DeviceEvent(type, atMs, detail)
        val target = sink
        if (target != null) {
            try {
                target.write(event)
                return
            } catch (e: Exception) {
                // Falls through to buffering.
                Log.e(TAG, "Event sink refused $type - buffering", e)
            }
        }
        // With 500 held, adding a 501st drops the oldest.
        buffer.add(event)
        // Bounded: the oldest events are dropped first.
        while (buffer.size > BUFFER_MAX) buffer.poll()
    }

    fun resetForTest() {
        sink = null
        buffer.clear()
    }

    private const val BUFFER_MAX = 500
}
