package com.obtalio.children.ui.apps

/**
 * Whole-screen state of the Apps screen. [apps] holds only the allowed apps;
 * there is no `blocked` field.
 *
 * This is NOT [com.obtalio.core.engine.model.EnforcementSnapshot]: that model is
 * for the on-device engine and has no labels or icons. The labels shown on the
 * screen live here.
 *
 * The default state is `loading = true` until the feed emits its first fold.
 */
data class AppsUiState(
    val loading: Boolean = true,

    /** Allowed, installed apps in stable label order; empty when the mode is not active. */
    val apps: List<AllowedAppUi> = emptyList(),

    /** The cached dashboard is older than the freshness budget. */
    val stale: Boolean = false,

    /** Drives the always-present `MonitoringNotice`. */
    val protecting: Boolean = true,

    /** True while the policy mode is `active`. When it isn't, [apps] is empty. */
    val allowlistRuns: Boolean = true,
)
