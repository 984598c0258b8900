@file:JvmName("RuleLockKt")

package com.obtalio.core.data

import com.obtalio.core.data.db.entity.RuleEntity

/**
 * Whether this rule is locked at [nowMs].
 */
fun RuleEntity.isLocked(nowMs: Long): Boolean = RuleLock.isLocked(
    isLimit = kind == "limit_app",
    mandatory = mandatory,
    lifetime = lifetime,
    lockedUntilMs = lockedUntilServer,
    blockUntilMs = blockUntilServer,
    nowMs = nowMs,
)
