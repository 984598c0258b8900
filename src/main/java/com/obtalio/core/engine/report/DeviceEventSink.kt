package com.obtalio.core.engine.report

/** Bound to the store that holds events until they are reported. */
interface DeviceEventSink {
    /**
     * This may throw. DeviceEvents then holds the event until the next bind.
     */
    fun write(event: DeviceEvent)
}
