/*
 * Builds the engine's hardening policy from a stored hardening row by copying its lock, visibility
 * and time flags straight across, with nothing computed or defaulted along the way.
 */
package com.obtalio.children.sync

import com.obtalio.core.data.db.entity.HardeningEntity
import com.obtalio.core.engine.policy.HardeningPolicy

/** Maps a cached hardening row to the [HardeningPolicy] the engine enforces. */
object ChildHardening {
    /**
     * Pure mapping: adbLockAtServer is the only field whose name changes, landing in
     * adbLockAtServerMs, and its value is passed through with no unit conversion.
     */
    fun enforced(entity: HardeningEntity) = HardeningPolicy(
        lockFactoryReset = entity.lockFactoryReset,
        lockSafeBoot = entity.lockSafeBoot,
        lockAdb = entity.lockAdb,
        lockUnknownSources = entity.lockUnknownSources,
        lockDateTime = entity.lockDateTime,
        lockAddUser = entity.lockAddUser,
        hideBlockedApps = entity.hideBlockedApps,
        lockManagedProfile = entity.lockManagedProfile,
        lockCloneApps = entity.lockCloneApps,
        lockPrivateSpace = entity.lockPrivateSpace,
        autoTime = entity.autoTime,
        adbLockAtServerMs = entity.adbLockAtServer,
    )
}
