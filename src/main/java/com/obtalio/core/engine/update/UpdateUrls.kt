package com.obtalio.core.engine.update

import java.net.URL

/**
 * Gate for the self-update download URL: an APK URL is a relative path (joined onto our base) or a
 * full `https` URL on the base host or one of its subdomains. Anything else is rejected — the client
 * must not fetch an update from an arbitrary host.
 */
object UpdateUrls {

    /**
     * Resolve the APK URL to download, or `null` if it is not a legitimate update source.
     *
     * - Relative path  → joined onto [baseUrl].
     * - Full `https://` URL → allowed ONLY if its host is the base host or a subdomain of it.
     * - Anything else (plain `http`, malformed, a foreign host) → `null`.
     */
    fun resolveTrusted(apkUrl: String, baseUrl: String): String? {
        val url = apkUrl.trim()
        if (url.isEmpty()) return null
        // The manifest may hand us either a RELATIVE APK PATH (joined onto our base) or a
        // FULL TLS URL. Never an absolute host we don't already trust.
        if (!url.startsWith("http", ignoreCase = true)) {
            val path = if (url.startsWith("/")) url else "/$url"
            return baseUrl.trimEnd('/') + path
        }
        return try {
            val baseHost = URL(baseUrl).host ?: return null
            val full = URL(url)
            val host = full.host ?: return null
            // The suffix test includes the dot, so "cdn.h" passes for base "h" but "evilh" does
            // not.
            if (!full.protocol.equals("https", ignoreCase = true)) null
            else if (host.equals(baseHost, ignoreCase = true) ||
                host.endsWith(".$baseHost", ignoreCase = true)
            ) url else null
        } catch (_: Exception) {
            // A malformed URL on either side, base included, is rejected rather than thrown.
            null
        }
    }
}
