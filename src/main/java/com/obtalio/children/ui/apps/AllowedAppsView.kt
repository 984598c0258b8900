/*
 * Pairs whether the allowlist runs with the allowed apps shown.
 */
package com.obtalio.children.ui.apps

data class AllowedAppsView(
    val allowlistRuns: Boolean,
    val apps: List<AllowedAppUi>,
)
