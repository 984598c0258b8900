package com.obtalio.core.engine.policy

/**
 * Browsers that resolve their own DNS.
 */
object OwnResolverBrowsers {
    /**
     * Exact package names; a fork shipped under another id is not in this set until it is added
     * here.
     */
    val PACKAGES = setOf(
        // Firefox and its forks.
        "org.mozilla.firefox",
        "org.mozilla.firefox_beta",
        "org.mozilla.fenix",
        "org.mozilla.focus",
        "org.mozilla.klar",
        "org.mozilla.fennec_fdroid",
        "io.github.forkmaintainers.iceraven",
        // Opera family.
        "com.opera.browser",
        "com.opera.mini.native",
        "com.opera.gx",
        // Chromium forks.
        "org.cromite.cromite",
        "org.bromite.bromite",
    )
}
