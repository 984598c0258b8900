package com.obtalio.core.engine.policy

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.spi.EngineHooks

/**
 * Pushes application restrictions carrying the site lists to the Chromium browsers and the WebView
 * providers, and mirrors the WebView site list into every other app that asks for network access.
 *
 * The restrictions are written when the computed bundles change, when a write is forced (for example a
 * browser was just installed), or once [REASSERT_INTERVAL_MS] has passed since the last write, so that
 * changes that arrive without a nudge are still picked up.
 */
class BrowserPolicyPusher(
    private val context: Context,
    private val deviceOwnerManager: DeviceOwnerManager,
) {

    /** The last bundle pushed for each surface, so we don't re-write identical restrictions. */
    @Volatile
    private var pushed: Map<PolicySurface, Map<String, RestrictionValue>>? = null

    /** Uptime of the last time we wrote the restrictions out -- rate-limits the re-assertion. */
    @Volatile
    private var pushedAtElapsed: Long = 0L

    /**
     * Make sure the browsers carry the current list -- writing only when it actually changed, when
     * [force] is set, or when it's overdue.
     */
    fun push(snapshot: EnforcementSnapshot, force: Boolean = false) {
        if (!deviceOwnerManager.isDeviceOwner()) return
        // Skip the writes while protection can't be written.
        if (!EngineHooks.protectionWritable()) return

        val bundles = PolicySurface.entries.associateWith { BrowserPolicyBundle.build(snapshot, it) }
        // On the first call `pushed` is null, so `changed` is true and the first push always
        // writes.
        val changed = bundles != pushed
        if (!force && !changed && !isDueForReassert()) return

        val encoded = bundles.mapValues { BrowserPolicyBundle.toBundle(it.value) }
        var pushedCount = 0
        for (target in POLICY_TARGETS) {
            if (!isInstalled(target)) continue
            // `surfaceOf` maps every entry of POLICY_TARGETS to a surface, and `bundles` holds one
            // entry per surface, so `getValue` finds a bundle for each target.
            if (deviceOwnerManager.setApplicationRestrictions(target, encoded.getValue(surfaceOf(target) ?: continue))) {
                pushedCount++
            }
        }
        // Recorded whatever `pushedCount` came to, so an identical snapshot next time waits for
        // REASSERT_INTERVAL_MS before writing again.
        pushed = bundles
        pushedAtElapsed = SystemClock.elapsedRealtime()
        // Mirror the site list into every other WebView-backed app too.
        pushEmbedders(snapshot, force)
        // Logged only when the bundles changed, so the five-minute re-assertions stay quiet.
        if (pushedCount > 0 && changed) {
            val blocked = BrowserPolicyBundle.blocklistFor(snapshot, PolicySurface.BROWSER).size
            val allowed = BrowserPolicyBundle.allowlistFor(snapshot, PolicySurface.BROWSER).size
            val onlySites = OnlyTheseSites.inForce(snapshot.urlAllowlist)
            Log.d(TAG, "Pushed $blocked blocked and $allowed allowed entr(ies)" +
                    (if (onlySites) ", ONLY THESE SITES in the browsers," else "") +
                    " and ${BrowserPolicyBundle.sslOverrideOriginsFor(snapshot).size} trusted origin(s) with the certificate-override lock to $pushedCount target(s): " +
                    "the browsers, and the WebView behind every app"
            )
        }
    }

    /**
     * Spread the WebView site list to every other app that may render the web itself.
     */
    private fun pushEmbedders(snapshot: EnforcementSnapshot, force: Boolean) {
        val bundle = BrowserPolicyBundle.embedder(snapshot)
        // `embedderPushed` starts null, so the first call always walks.
        val unchanged = bundle == embedderPushed

        // The walk covers every installed app, so unless forced or the list changed it re-runs only
        // once EMBEDDER_RECHECK_INTERVAL_MS has passed since the last walk.
        val sinceLast = SystemClock.elapsedRealtime() - embedderAtElapsed
        if (!force && unchanged && sinceLast < EMBEDDER_RECHECK_INTERVAL_MS) return

        var written = 0
        for (pkg in embedderPackages()) {
            if (applyEmbedder(pkg, bundle)) written++
        }
        embedderPushed = bundle
        embedderAtElapsed = SystemClock.elapsedRealtime()
        if (written > 0) {
            Log.d(TAG, "WebView site list (${bundle.size} key(s)) written into $written app(s)")
        }
    }

    /**
     * Write the site list into one app, merged into the restrictions it already has. Returns whether
     * it wrote.
     */
    private fun applyEmbedder(pkg: String, ours: Map<String, RestrictionValue>): Boolean {
        // Apps whose restrictions can't be read come back null and are skipped.
        val existing = deviceOwnerManager.getApplicationRestrictions(pkg) ?: return false
        // Compares only our keys, so an app already carrying this list isn't written again.
        if (BrowserPolicyBundle.embedderKeysIn(existing) == ours) return false
        // Merges our keys into the app's own restrictions instead of replacing them.
        return deviceOwnerManager.setApplicationRestrictions(pkg, BrowserPolicyBundle.withEmbedder(existing, ours))
    }

    /**
     * Every app that could have a WebView in it: all installed packages requesting the network
     * permission, minus the browsers and the providers, which get the fuller policy.
     */
    private fun embedderPackages(): List<String> {
        return try {
            context.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
                .filter { it.packageName !in POLICY_TARGETS }
                .filter { it.requestedPermissions?.contains(Manifest.permission.INTERNET) == true }
                .map { it.packageName }
        }
        catch (e: Exception) {
            // With no list, the walk writes nothing, but the walk time is still recorded.
            Log.w(TAG, "Could not list the apps for the WebView site list", e)
            emptyList()
        }
    }

    /**
     * Measured against uptime, so changing the wall clock doesn't shift the interval.
     */
    private fun isDueForReassert(): Boolean =
        SystemClock.elapsedRealtime() - pushedAtElapsed >= REASSERT_INTERVAL_MS

    /**
     * An app appeared. A Chromium browser gets the full policy pushed right away; any other app
     * outside the policy targets gets the WebView site list written into it.
     */
    fun onBrowserInstalled(packageName: String, snapshot: EnforcementSnapshot) {
        if (packageName !in CHROMIUM_BROWSERS) {
            if (deviceOwnerManager.isDeviceOwner() && EngineHooks.protectionWritable()
                && packageName !in POLICY_TARGETS) {
                applyEmbedder(packageName, BrowserPolicyBundle.embedder(snapshot))
            }
            return
        }
        Log.d(TAG, "Browser installed: $packageName - applying the browser policy")
        push(snapshot, force = true)
    }

    /** Remove our restrictions from every browser that still carries them (used on teardown). */
    fun clearAll() {
        if (!deviceOwnerManager.isDeviceOwner()) return
        for (target in POLICY_TARGETS) {
            // An empty Bundle replaces every restriction the target had, not only ours.
            if (isInstalled(target)) deviceOwnerManager.setApplicationRestrictions(target, Bundle())
        }
        // Pull the site list out of the other apps too, merging an empty list instead of clearing
        // their whole restrictions.
        for (pkg in embedderPackages()) applyEmbedder(pkg, emptyMap())
        // Cleared so the next `push` writes even if the bundles match the old ones.
        pushed = null
        embedderPushed = null
    }

    /** The WebView site list last written into the other apps. */
    @Volatile private var embedderPushed: Map<String, RestrictionValue>? = null

    /** Uptime of our last full walk pass. Paired with [embedderPushed] to throttle [pushEmbedders]. */
    @Volatile private var embedderAtElapsed: Long = 0L

    private fun isInstalled(packageName: String): Boolean =
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        }
        catch (e: Exception) {
            // NameNotFoundException, or a package-visibility denial -- not pushable either way.
            false
        }

    /**
     * REASSERT_INTERVAL_MS, EMBEDDER_RECHECK_INTERVAL_MS: floors on the two periodic recheck paths.
     */
    companion object {
        private const val TAG = "AdultsBrowserPolicy"
        /**
         * 5 × 60 × 1000 = 300 000 ms.
         */
        private const val REASSERT_INTERVAL_MS = 5 * 60 * 1000L
        /**
         * 30 × 60 × 1000 = 1 800 000 ms, since each walk covers every installed app.
         */
        private const val EMBEDDER_RECHECK_INTERVAL_MS = 30 * 60 * 1000L

        /** Chromium-based browsers, one entry per channel, that receive the browser policy. */
        val CHROMIUM_BROWSERS = listOf(
            "com.android.chrome",
            "com.chrome.beta",
            "com.chrome.canary",
            "com.chrome.dev",
            "com.microsoft.emmx",
            "com.microsoft.emmx.beta",
            "com.microsoft.emmx.dev",
            "com.microsoft.emmx.canary",
            "com.brave.browser",
            "com.brave.browser_beta",
            "com.brave.browser_nightly",
            "com.vivaldi.browser",
            "com.vivaldi.browser.snapshot",
            "com.kiwibrowser.browser",
            "com.yandex.browser",
            "org.chromium.chrome",
        )

        /**
         * The providers apps' WebViews are built on; where one isn't installed, [push] just skips it.
         */
        val WEBVIEW_PROVIDERS = listOf(
            "com.google.android.webview",
            "com.android.webview",
            "com.google.android.webview.beta",
            "com.google.android.webview.dev",
        )

        val POLICY_TARGETS = CHROMIUM_BROWSERS + WEBVIEW_PROVIDERS

        /** Which restriction bundle a target receives: providers the WebView bundle, browsers the browser one. */
        fun surfaceOf(packageName: String): PolicySurface? = when (packageName) {
            in CHROMIUM_BROWSERS -> PolicySurface.BROWSER
            in WEBVIEW_PROVIDERS -> PolicySurface.WEBVIEW
            else -> null
        }
    }
}
