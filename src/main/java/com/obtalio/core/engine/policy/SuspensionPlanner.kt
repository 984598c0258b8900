package com.obtalio.core.engine.policy

import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * Pure mapping from launchable packages (`drawer`), the decided control state and
 * the current hidden set to a [SuspensionPlan], so the block/unsuspend mapping and
 * the hide-blocked rules are a deterministic function testable without any IPC.
 */
internal object SuspensionPlanner {

    fun build(
        drawer: Set<String>,
        snapshot: EnforcementSnapshot,
        mode: Resolved,
        nowMs: Long,
        selfPackage: String,
        hideBlocked: Boolean,
        isWebViewProvider: (String) -> Boolean,
        usedMinutesToday: (String) -> Int,
        decider: PolicyDecider = BlocklistDecider,
    ): SuspensionPlan {
        val toSuspend = mutableListOf<String>()
        val toRelease = mutableListOf<String>()
        val toHide = mutableListOf<String>()
        val toUnhideExplicitly = mutableListOf<String>()
        val hiddenNow = snapshot.hiddenNow(nowMs)

        drawer.forEach { packageName ->
            if (packageName == selfPackage) return@forEach
            val decision = decider.decide(packageName, snapshot, mode, nowMs, selfPackage, usedMinutesToday)
            // Every package except self lands in exactly one list, so each pass re-asserts the
            // allowed state as well as the blocked one.
            if (decision.blocked) toSuspend += packageName else toRelease += packageName

            if (hideBlocked) {
                // This check comes before the hidden-set check, so a provider listed as hidden is
                // unhidden, not hidden.
                if (isWebViewProvider(packageName)) {
                    // The WebView provider is never hidden; unhide it explicitly instead.
                    toUnhideExplicitly += packageName
                } else if (packageName in hiddenNow) {
                    // Hiding follows the hidden set, not the block decision: a blocked app outside
                    // hiddenNow is suspended but left visible.
                    toHide += packageName
                }
            }
        }
        return SuspensionPlan(
            toSuspend = toSuspend,
            toRelease = toRelease,
            toHide = toHide,
            toUnhideExplicitly = toUnhideExplicitly,
        )
    }

    /**
     * Identity of (hidden set × hide-flag). Passed to `hiddenSweepDue` to skip the
     * whole-device hidden-app sweep when neither has changed.
     */
    fun hiddenSweepSignature(hiddenPackages: Set<String>, hideBlocked: Boolean): Int {
        // Example: a set hash of 5 gives 156 with hiding on and 155 with it off.
        var h = hiddenPackages.hashCode() * 31 + if (hideBlocked) 1 else 0
        return h
    }
}
