package com.obtalio.core.engine.report

/**
 * Decides when this boot may be reported.
 *
 * - A pass with the ruleset loaded is reported once, and nothing is reported after it.
 * - Until then, after [stuckAfterHoldPasses] holding passes the boot is reported once as stuck.
 * - Otherwise null, so this can be called on every pass.
 */
class BootReportTracker(
    private val stuckAfterHoldPasses: Int,
) {
    data class Report(val rulesLoaded: Boolean, val holdPasses: Int)

    private var holdPasses = 0
    private var loadedReported = false
    private var stuckReported = false

    fun onPass(loaded: Boolean): Report? {
        // Once the loaded report has gone out, every later pass is silent.
        if (loadedReported) return null
        if (loaded) {
            loadedReported = true
            return Report(rulesLoaded = true, holdPasses = holdPasses)
        }
        // Only passes without the ruleset are counted. With stuckAfterHoldPasses = 3, the third
        // such pass reports stuck, once. A later loaded pass still reports, carrying the full
        // count.
        holdPasses++
        if (!stuckReported && holdPasses >= stuckAfterHoldPasses) {
            stuckReported = true
            return Report(rulesLoaded = false, holdPasses = holdPasses)
        }
        return null
    }
}
