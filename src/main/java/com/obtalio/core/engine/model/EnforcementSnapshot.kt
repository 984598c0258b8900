package com.obtalio.core.engine.model

import com.obtalio.core.engine.policy.HardeningPolicy
import com.obtalio.core.engine.policy.NetworkBypassApps
import com.obtalio.core.engine.policy.OwnResolverBrowsers

/**
 * Everything the enforcers need, in one immutable snapshot.
 *
 *  - [hiddenPackages]: blocked packages to hide.
 *  - [vpnCapable]: blocked packages that are network-capable.
 *  - [vpnAllowed]: whether VPN apps are allowed; when true, only the
 *    own-resolver browsers are treated as bypass-blocked.
 *  - [rules]: every active rule; LIMIT rules are folded into [limits] by target.
 *  - [session]: the active session, or null.
 *  - [modeSettings]: the captured-mode toggles.
 *  - [blockedSites]: blocked sites.
 *  - [urlBlocklist]/[urlAllowlist]: the URL comparison lists.
 *  - [sslOverrideOrigins]: origins whose certificate errors are overridden.
 *  - [hardening]: the hardening policy.
 *  - [lifecycle]: the chosen lifecycle.
 *  - [neverBlock]: packages that must never be blocked or hidden.
 *  - [activeLauncher]: the active launcher's package, or null.
 *  - [lifelineTiles]: the lifeline tiles.
 *  - [lockTaskOnly]: packages restricted to lock-task mode.
 *  - [allowedPackages]: the packages permitted during focus sessions.
 *  - [gateDoors]: packages treated as exit doors for the captured-mode gate.
 *  - [emergencyDialers]: dialers that stay allowed in emergencies.
 *  - [usageMeasured]: whether usage is being measured.
 */
data class EnforcementSnapshot(
    val hiddenPackages: Set<String> = emptySet(),
    val vpnCapable: Set<String> = emptySet(),
    val vpnAllowed: Boolean = false,
    val rules: List<RuleSnapshot> = emptyList(),
    val session: SessionSnapshot? = null,
    val modeSettings: ModeSettingsSnapshot = ModeSettingsSnapshot(),
    val blockedSites: Set<String> = emptySet(),
    val urlBlocklist: Set<String> = emptySet(),
    val urlAllowlist: Set<String> = emptySet(),
    val sslOverrideOrigins: Set<String> = emptySet(),
    val hardening: HardeningPolicy = HardeningPolicy(),
    val lifecycle: LifecycleSnapshot = LifecycleSnapshot(),
    val neverBlock: Set<String> = emptySet(),
    val activeLauncher: String? = null,
    val lifelineTiles: Set<String> = emptySet(),
    val lockTaskOnly: Set<String> = emptySet(),
    val allowedPackages: Set<String> = emptySet(),
    val gateDoors: Set<String> = emptySet(),
    val emergencyDialers: Set<String> = emptySet(),
    val usageMeasured: Boolean = true,
) {
    /** Usage limits (minutes/day) by target — derived from LIMIT rules. */
    val limits: Map<String, Int> =
        rules
            .filter { it.kind == RuleKind.LIMIT && it.minutesPerDay != null }
            .associate { it.target to it.minutesPerDay!! }

    /** Windowed app-level (non-site) block rules. */
    private val windowedAppBlocks: List<RuleSnapshot> =
        rules.filter { it.windowed && !it.isSite && it.kind == RuleKind.BLOCK }

    /** A block rule for [pkg] active at [nowMs] (window-aware), if any. */
    fun activeBlock(
        pkg: String,
        nowMs: Long,
    ): RuleSnapshot? =
        rules.firstOrNull { it.target == pkg && it.isActiveBlock(nowMs) }

    /** A non-site plain block rule for [pkg] active at [nowMs], if any. */
    fun plainBlock(
        pkg: String,
        nowMs: Long,
    ): RuleSnapshot? =
        rules.firstOrNull { !it.isSite && it.target == pkg && it.isPlainBlock(nowMs) }

    /** The hidden-package set enforced at [nowMs]: plain hidden packages + in-window scheduled blocks. */
    fun hiddenNow(nowMs: Long): Set<String> =
        if (windowedAppBlocks.isNotEmpty() && hardening.hideBlockedApps) {
            // Only windowed block rules whose window covers nowMs are added. This branch runs only
            // when hardening.hideBlockedApps is true, so with that flag off a windowed block never
            // hides its target.
            val windowedActive = windowedAppBlocks.filter { it.isActiveBlock(nowMs) }
            // When no window is active, hiddenPackages itself is returned and no new set is built.
            // A target that is both plain-hidden and windowed appears only once after the union.
            if (windowedActive.isEmpty()) hiddenPackages else hiddenPackages + windowedActive.map { it.target }
        } else {
            // This branch is taken when there are no windowed app blocks or hiding is turned off.
            // In that case hideCandidates may contain targets that hiddenNow never returns.
            hiddenPackages
        }

    /** Every package that may be hidden: plain hidden packages plus all windowed block targets. */
    val hideCandidates: Set<String>
        get() =
            if (windowedAppBlocks.isEmpty()) hiddenPackages else hiddenPackages + windowedAppBlocks.map { it.target }

    /**
     * Own-resolver browsers are always bypass-blocked; network-capable blocked
     * packages and known bypass apps are too, unless VPN apps are allowed.
     */
    fun isBypassBlocked(pkg: String): Boolean = OwnResolverBrowsers.PACKAGES.contains(pkg) ||
        (!vpnAllowed && (vpnCapable.contains(pkg) || NetworkBypassApps.PACKAGES.contains(pkg)))

    companion object {
        // All defaults apply here: nothing hidden, no rules and no session, VPN apps not allowed,
        // usage measured. Even so, isBypassBlocked still returns true for every
        // OwnResolverBrowsers and NetworkBypassApps package, because those lists do not come from
        // the snapshot.
        val EMPTY = EnforcementSnapshot()
    }
}
