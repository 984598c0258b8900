package com.obtalio.core.engine.calls

/**
 * The strict-call reject decision, pure and framework-free:
 * [StrictCallScreeningService.shouldReject] composes its inputs, this object owns the verdict.
 *
 * A call is rejected only when it is incoming and protection is active. Then the product rule
 * decides when one is given; otherwise a running Strict session decides.
 */
internal object IncomingCallVerdict {

    /**
     * [productRule] is consulted only when non-null; when it is null, [strictSessionRunning]
     * alone decides.
     */
    fun rejects(
        incoming: Boolean,
        protecting: Boolean,
        productRule: (() -> Boolean)?,
        strictSessionRunning: () -> Boolean,
    ): Boolean {
        // Outgoing calls are never rejected, whatever the other inputs are.
        if (!incoming) return false
        if (!protecting) return false
        // A non-null rule fully replaces the session check, even when it returns false.
        if (productRule != null) return productRule()
        return strictSessionRunning()
    }
}
