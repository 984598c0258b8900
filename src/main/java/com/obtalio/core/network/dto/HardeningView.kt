package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Hardening settings of a device. Every field is optional; an absent field takes the default
 * below. All locks default to on except `lock_date_time`, and `auto_time` defaults to off.
 */
@Serializable
data class HardeningView(
    @SerialName("lock_factory_reset") val lockFactoryReset: Boolean = true,
    @SerialName("lock_safe_boot") val lockSafeBoot: Boolean = true,
    @SerialName("lock_adb") val lockAdb: Boolean = true,
    @SerialName("lock_unknown_sources") val lockUnknownSources: Boolean = true,
    @SerialName("lock_date_time") val lockDateTime: Boolean = false,
    @SerialName("lock_add_user") val lockAddUser: Boolean = true,
    @SerialName("hide_blocked_apps") val hideBlockedApps: Boolean = true,
    @SerialName("lock_managed_profile") val lockManagedProfile: Boolean = true,
    @SerialName("lock_clone_apps") val lockCloneApps: Boolean = true,
    @SerialName("lock_private_space") val lockPrivateSpace: Boolean = true,
    @SerialName("adb_lock_at") val adbLockAt: String? = null,
    @SerialName("auto_time") val autoTime: Boolean = false,
)
