package com.obtalio.children

import java.net.URI

/**
 * Where the app's servers are. The shipped addresses stand, unless the JVM property [PROPERTY]
 * (for example http://127.0.0.1:8080) points runs and tests at this machine: each server URL then
 * keeps its path on that origin, and each server address becomes that origin's host.
 */
object ServerSetting {
    const val PROPERTY = "obtalio.server"

    private val ORIGIN = Regex("^https?://[^/]+")

    fun url(shipped: String): String =
        System.getProperty(PROPERTY)?.let { shipped.replaceFirst(ORIGIN, it.trimEnd('/')) } ?: shipped

    fun address(shipped: String): String = System.getProperty(PROPERTY)?.let { URI(it).host } ?: shipped
}
