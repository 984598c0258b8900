package com.obtalio.core.engine.update

import java.net.HttpURLConnection
import java.net.URL

/**
 * Opens the connections the updater reads with.
 */
object UpdateHttp {

    /** A bare GET with both timeouts set; redirects are not followed. */
    fun openGet(urlStr: String, timeoutMs: Int): HttpURLConnection {
        val conn = URL(urlStr).openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = timeoutMs
        conn.readTimeout = timeoutMs
        // A 3xx comes back as its own status rather than being followed. Because isSuccess accepts
        // only 200, a redirect is treated as a failure.
        conn.instanceFollowRedirects = false
        return conn
    }

    /** Only 200 counts as a status with a body to read. */
    fun isSuccess(code: Int): Boolean = code == HttpURLConnection.HTTP_OK
}
