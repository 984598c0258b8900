package com.obtalio.core.engine.model

/**
 * Current subscription lifecycle. Plain DTO — no I/O.
 */
data class LifecycleSnapshot(
    val state: AdultState? = null,
    val plan: String? = null,
) {
    /** True when the plan is the trial plan, ignoring case. */
    fun isTrialPlan(): Boolean = plan.equals(PLAN_TRIAL, ignoreCase = true)

    companion object {
        // A null plan never equals this, so isTrialPlan is false when the plan is unknown.
        const val PLAN_TRIAL = "trial"
    }
}
