package com.obtalio.core.data.db.entity

/**
 * Kid hardening policy. Booleans default ON except [autoTime] and [lockDateTime], which default OFF.
 */
data class HardeningEntity(
    /** Single-row table: always [ModeSettingsEntity.SINGLE_ROW_ID]. */
    val id: Int = com.obtalio.core.data.db.entity.ModeSettingsEntity.SINGLE_ROW_ID,
    val lockFactoryReset: Boolean = true,
    val lockSafeBoot: Boolean = true,
    val lockAdb: Boolean = true,
    val lockUnknownSources: Boolean = true,
    /** Lock the system clock. Default OFF. */
    val lockDateTime: Boolean = false,
    val lockAddUser: Boolean = true,
    /** Hide apps the parent blocked. Default ON. */
    val hideBlockedApps: Boolean = true,
    val lockManagedProfile: Boolean = true,
    val lockCloneApps: Boolean = true,
    val lockPrivateSpace: Boolean = true,
    /** Force automatic time. Default OFF. */
    val autoTime: Boolean = false,
    /** Server time at which adb was locked; null if it never was. */
    val adbLockAtServer: Long? = null,
)
