package com.obtalio.core.engine.policy

import android.os.Bundle

import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * Builds the browser block as Chromium URL policies, in the shape Chromium
 * itself reads.
 *
 * ### The WebView embedder
 *
 * For WebView the list keys are nested under [WEBVIEW_EMBEDDER_PREFIX].
 */
object BrowserPolicyBundle {

    /** The prefix the WebView embedder nests every key under. */
    const val WEBVIEW_EMBEDDER_PREFIX = "com.android.browser:"

    /** The policy key name for Chromium. */
    const val KEY_URL_BLOCKLIST = "URLBlocklist"

    /** The documented companion to the blocklist above. */
    const val KEY_URL_ALLOWLIST = "URLAllowlist"

    /** The policy key name for Chromium. */
    const val KEY_SSL_ERROR_OVERRIDE_ALLOWED = "SSLErrorOverrideAllowed"

    /** The policy key name for Chromium. */
    const val KEY_SSL_ERROR_OVERRIDE_ALLOWED_FOR_ORIGINS = "SSLErrorOverrideAllowedForOrigins"

    /** The policy key name for Chromium. */
    const val KEY_EDGE_DISABLED_FEATURES = "EdgeDisabledFeatures"

    /** The value of the key name: the Edge feature to disable. */
    const val EDGE_FEATURE_EXTENSIONS = "extensions"

    /** The policy key name for Chromium. */
    const val KEY_EXTENSION_INSTALL_BLOCKLIST = "ExtensionInstallBlocklist"

    /** The value of the key name. Blocks every extension. */
    const val EVERY_EXTENSION = "*"

    /** The policy key name for Chromium. */
    const val KEY_PROXY_SETTINGS = "ProxySettings"

    /** The value of the key name. Direct connections, no proxy. */
    const val PROXY_SETTINGS_DIRECT = """{"ProxyMode":"direct"}"""

    /** SSL error overrides are never allowed. */
    private const val SSL_ERROR_OVERRIDE_ALLOWED = false

    /**
     * The URL blocklist for [surface]: the blocked URLs and sites, sorted.
     */
    fun blocklistFor(snapshot: EnforcementSnapshot, surface: PolicySurface): List<String> {
        // Sorting keeps the output the same for the same snapshot.
        val list = (snapshot.urlBlocklist + snapshot.blockedSites).sorted()

        /*
            With only-these-sites in force on a browser, a leading wildcard
            blocks everything the allowlist does not name.
        */
        if (
            surface == PolicySurface.BROWSER &&
            OnlyTheseSites.inForce(snapshot.urlAllowlist)
        ) return listOf("*") + (list - "*")

        // This list may be empty. An empty blocklist leaves the blocklist key out of build and
        // suppresses the allowlist.
        return list
    }

    /**
     * The allowlist that travels with [blocklistFor], or none at all when
     * nothing is blocked.
     */
    fun allowlistFor(
        snapshot: EnforcementSnapshot,
        surface: PolicySurface,
    ): List<String> {
        // The allowlist only travels with a non-empty blocklist. On BROWSER with only-these-sites
        // in force the blocklist holds "*", so it is never empty there.
        if (blocklistFor(snapshot, surface).isEmpty()) return emptyList()

        return OnlyTheseSites.entries(snapshot.urlAllowlist)
    }

    /** The SSL override origins, sorted; the same on every surface. */
    fun sslOverrideOriginsFor(snapshot: EnforcementSnapshot): List<String> =
        snapshot.sslOverrideOrigins.sorted()

    /**
     * The bundle in Chromium's own shape, which is what Chrome reads.
     *
     * [SSL_ERROR_OVERRIDE_ALLOWED] is unconditional.
     *
     * The extension and proxy entries are added for browsers only.
     */
    fun build(
        snapshot: EnforcementSnapshot,
        surface: PolicySurface,
    ): Map<String, RestrictionValue> = buildMap {
        // Empty lists are left out rather than written as empty arrays.
        blocklistFor(snapshot, surface)
            .takeIf { it.isNotEmpty() }
            ?.let { put(KEY_URL_BLOCKLIST, RestrictionValue.Strings(it)) }

        allowlistFor(snapshot, surface)
            .takeIf { it.isNotEmpty() }
            ?.let { put(KEY_URL_ALLOWLIST, RestrictionValue.Strings(it)) }

        // Overrides stay off in general; only the listed origins may override.
        put(KEY_SSL_ERROR_OVERRIDE_ALLOWED, RestrictionValue.Flag(SSL_ERROR_OVERRIDE_ALLOWED))

        sslOverrideOriginsFor(snapshot)
            .takeIf { it.isNotEmpty() }
            ?.let { put(KEY_SSL_ERROR_OVERRIDE_ALLOWED_FOR_ORIGINS, RestrictionValue.Strings(it)) }

        // The WEBVIEW surface never gets the extension or proxy entries.
        if (surface == PolicySurface.BROWSER)
            // This is put last, so these keys would overwrite any earlier entry of the same name.
            // None of the keys above share their names.
            putAll(BROWSER_NO_EXTENSIONS_NO_PROXY)
    }

    /** The entries for browsers only: no extensions and no proxy. */
    val BROWSER_NO_EXTENSIONS_NO_PROXY: Map<String, RestrictionValue> = mapOf(

        // No extension may be installed.
        KEY_EXTENSION_INSTALL_BLOCKLIST to RestrictionValue.Strings(listOf(EVERY_EXTENSION)),

        // Edge's extensions feature is disabled.
        KEY_EDGE_DISABLED_FEATURES to RestrictionValue.Text(EDGE_FEATURE_EXTENSIONS),

        // Direct connections only, no proxy.
        KEY_PROXY_SETTINGS to RestrictionValue.Text(PROXY_SETTINGS_DIRECT),
    )

    /**
     * The list entries of the WebView bundle, each key nested under
     * [WEBVIEW_EMBEDDER_PREFIX].
     */
    fun embedder(snapshot: EnforcementSnapshot): Map<String, RestrictionValue> =
        build(snapshot, PolicySurface.WEBVIEW)
            .filterKeys { it == KEY_URL_BLOCKLIST || it == KEY_URL_ALLOWLIST }
            .mapKeys { (key, _) -> "$WEBVIEW_EMBEDDER_PREFIX$key" }

    /** Every entry of [current] under the WebView prefix, read as a string list. */
    fun embedderKeysIn(current: Bundle): Map<String, RestrictionValue> =
        current.keySet()
            .filter { it.startsWith(WEBVIEW_EMBEDDER_PREFIX) }
            .associateWith { key ->
                RestrictionValue.Strings(current.getStringArray(key)?.toList().orEmpty())
            }

    /**
     * A copy of [current] with every entry under the WebView prefix replaced
     * by [ours]; all other keys are kept.
     */
    fun withEmbedder(current: Bundle, ours: Map<String, RestrictionValue>): Bundle =
        Bundle(current).apply {
            // The keys are read from current while being removed from the copy, so removal never
            // disturbs the iteration. Clearing first means a prefixed key missing from ours is
            // dropped, not left stale.
            current.keySet()
                .filter { it.startsWith(WEBVIEW_EMBEDDER_PREFIX) }
                .forEach { remove(it) }

            // The keys in ours are written as given. embedder already adds the prefix, and any
            // unprefixed key would land at the top level.
            putAll(toBundle(ours))
        }

    /** The entries as the bundle shape `applicationRestrictions` reads. */
    fun toBundle(entries: Map<String, RestrictionValue>): Bundle =
        Bundle().apply {
            entries.forEach { (key, value) ->
                when (value) {
                    is RestrictionValue.Flag -> putBoolean(key, value.value)
                    is RestrictionValue.Text -> putString(key, value.value)
                    is RestrictionValue.Strings -> putStringArray(key, value.values.toTypedArray())
                }
            }
        }
}
