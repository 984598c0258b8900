package com.obtalio.core.engine.report

/** One thing that happened on the device, with an optional detail. */
data class DeviceEvent(
    val type: String,
    val atMs: Long,
    val detail: String? = null,
)
