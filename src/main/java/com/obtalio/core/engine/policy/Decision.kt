package com.obtalio.core.engine.policy

import com.obtalio.core.engine.model.RuleSnapshot

/**
 * The engine's verdict for a single check attempt: [Allow], or one of the block outcomes, which
 * carry the reason for the block.
 */
sealed interface Decision {
    /** Whether the enforcement plane should block this target. */
    val blocked: Boolean get() = this !is Allow

    /** Nothing blocks this target. */
    data object Allow : Decision

    /** Blocked by the block floor. */
    data object BlockFloor : Decision

    /** Blocked by the current session. */
    data object BlockSession : Decision

    /** Blocked by a rule. */
    data class BlockRule(val rule: RuleSnapshot) : Decision

    /** Blocked by a limit. */
    data object BlockLimit : Decision

    /** Blocked by the current state. */
    data object BlockState : Decision
}
