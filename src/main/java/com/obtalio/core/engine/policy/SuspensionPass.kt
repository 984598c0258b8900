package com.obtalio.core.engine.policy

import android.content.Context
import android.util.Log
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * Suspension pass. As Device Owner, suspends the packages the [decider] blocks
 * and releases the ones it allows. Optionally hides blocked apps from the
 * launcher as well.
 *
 * The system WebView provider is never hidden: it is explicitly unhidden
 * instead, and kept enabled while hiding is on.
 *
 * [run] performs the full decide → act sweep over the launchable packages;
 * [applyOne] reasserts the decision for a single package.
 */
class SuspensionPass(
    private val context: Context,
    private val deviceOwnerManager: DeviceOwnerManager,
    private val decider: PolicyDecider = BlocklistDecider,
) {

    data class Result(val suspended: Int, val released: Int, val refused: Set<String>)

    /**
     * One suspension pass. [usedMinutesToday] is supplied by the caller and
     * handed to the decider for each package.
     */
    fun run(
        snapshot: EnforcementSnapshot,
        mode: Resolved,
        nowMs: Long,
        usedMinutesToday: (String) -> Int,
    ): Result {
        /**
         * Without Device Owner nothing can be suspended, so the pass reports zero counts but still
         * returns the refused set gathered so far.
         */
        if (!deviceOwnerManager.isDeviceOwner()) return Result(0, 0, UnsuspendablePackages.current())
        var suspended = 0
        var released = 0
        try {
            val drawer = deviceOwnerManager.launchablePackages()
            deviceOwnerManager.releaseNonDrawerPackagesOnce(drawer)
            val hideBlocked = snapshot.hardening.hideBlockedApps
            val webViewProviders = deviceOwnerManager.webViewProviderPackages()
            if (hideBlocked) {
                // Only while hiding is on, the WebView provider is enabled before any hide is
                // applied below.
                deviceOwnerManager.ensureWebViewEnabled(webViewProviders)
            }
            val plan = SuspensionPlanner.build(
                drawer = drawer,
                snapshot = snapshot,
                mode = mode,
                nowMs = nowMs,
                selfPackage = context.packageName,
                hideBlocked = hideBlocked,
                isWebViewProvider = { s -> deviceOwnerManager.isWebViewProvider(s, webViewProviders) },
                usedMinutesToday = usedMinutesToday,
                decider = decider,
            )
            val toSuspend = deviceOwnerManager.applySuspension(plan.toSuspend, true)
            // The count is the planned size, not what the call accepted; packages the call reports
            // back are merged into the refused set below.
            suspended = plan.toSuspend.size
            val toRelease = deviceOwnerManager.applySuspension(plan.toRelease, false)
            released = plan.toRelease.size
            plan.toHide.forEach { deviceOwnerManager.setApplicationHidden(it, true) }
            plan.toUnhideExplicitly.forEach { deviceOwnerManager.setApplicationHidden(it, false) }

            // Covers every installed package, not only the drawer, so apps hidden earlier but no
            // longer launchable are also released.
            releaseHiddenApps(snapshot, mode, nowMs, hideBlocked, webViewProviders, usedMinutesToday)

            // Refusals are recorded only after every step succeeds; an exception above drops them.
            toSuspend?.let { UnsuspendablePackages.record(it) }
            toRelease?.let { UnsuspendablePackages.record(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Suspension pass failed", e)
            // Counts are reported as zero on failure even if some suspend or hide calls already
            // took effect.
            return Result(0, 0, UnsuspendablePackages.current())
        }
        return Result(suspended, released, UnsuspendablePackages.current())
    }

    /**
     * Apply the suspension decision to ONE launchable package immediately,
     * without a full pass. Unsuspends a now-allowed package and (re)suspends a
     * blocked one; then re-hides it if hide-blocked says it should stay hidden.
     */
    fun applyOne(
        packageName: String,
        snapshot: EnforcementSnapshot,
        mode: Resolved,
        nowMs: Long,
        usedMinutesToday: (String) -> Int,
    ) {
        if (!deviceOwnerManager.isDeviceOwner()) return
        if (packageName == context.packageName) return
        if (!deviceOwnerManager.hasLauncherEntry(packageName)) return
        val decision = decider.decide(packageName, snapshot, mode, nowMs, context.packageName, usedMinutesToday)
        // Unhide first, so the package ends visible unless the rule below re-hides it.
        deviceOwnerManager.setApplicationHidden(packageName, false)
        val suspendOk = deviceOwnerManager.applySuspension(listOf(packageName), decision.blocked)
        suspendOk?.let { UnsuspendablePackages.record(it) }
        val hideBlocked = snapshot.hardening.hideBlockedApps
        val hidden = snapshot.hiddenNow(nowMs)
        // The provider lookup runs only when hiding is on; with hiding off this stays false.
        val isWebViewProvider = hideBlocked && deviceOwnerManager.isWebViewProvider(
            packageName, deviceOwnerManager.webViewProviderPackages(),
        )
        if (HideRepair.hidesAtInstall(
                packageName = packageName,
                hiddenPackages = hidden,
                hideBlocked = hideBlocked,
                isWebViewProvider = isWebViewProvider,
            )
        ) {
            deviceOwnerManager.setApplicationHidden(packageName, true)
        }
    }

    private fun releaseHiddenApps(
        snapshot: EnforcementSnapshot,
        mode: Resolved,
        nowMs: Long,
        hideBlocked: Boolean,
        webViewProviders: Set<String>,
        usedMinutesToday: (String) -> Int,
    ) {
        val hiddenNow = snapshot.hiddenNow(nowMs)
        val signature = SuspensionPlanner.hiddenSweepSignature(hiddenNow, hideBlocked)
        // The stamp is written before the sweep, so a failing sweep is not retried until the
        // hidden set or the hide flag changes.
        if (!deviceOwnerManager.hiddenSweepDue(signature)) return
        deviceOwnerManager.stampHiddenSweep(signature)
        try {
            deviceOwnerManager.allInstalledPackages()
                .filter { it != context.packageName && deviceOwnerManager.isApplicationHidden(it) }
                .forEach { pkg ->
                    val mustStayHidden = hideBlocked && pkg in hiddenNow && !deviceOwnerManager.isWebViewProvider(pkg, webViewProviders)
                    if (!mustStayHidden) {
                        deviceOwnerManager.setApplicationHidden(pkg, false)
                        // Only allowed packages are unsuspended; a blocked one becomes visible but
                        // stays suspended.
                        if (!decider.decide(pkg, snapshot, mode, nowMs, context.packageName, usedMinutesToday).blocked) {
                            deviceOwnerManager.applySuspension(listOf(pkg), false)
                        }
                    }
                }
        } catch (e: Exception) {
            Log.e(TAG, "Error releasing hidden apps", e)
        }
    }

    private companion object {
        const val TAG = "AdultsSuspension"
    }
}
