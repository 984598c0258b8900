package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * تكوين التقوية للجهاز؛ كل الأقفال مفعّلة افتراضياً عدا قفل التاريخ والوقت.
 */
@Serializable
data class ChildHardeningDto(
    @SerialName("lock_factory_reset")   val lockFactoryReset:   Boolean = true,
    @SerialName("lock_safe_boot")       val lockSafeBoot:       Boolean = true,
    @SerialName("lock_adb")             val lockAdb:            Boolean = true,
    @SerialName("lock_unknown_sources") val lockUnknownSources: Boolean = true,
    @SerialName("lock_date_time")       val lockDateTime:       Boolean = false,
    @SerialName("lock_add_user")        val lockAddUser:        Boolean = true,
    @SerialName("lock_install_apps")    val lockInstallApps:    Boolean = true,
    @SerialName("hide_blocked_apps")    val hideBlockedApps:    Boolean = true,
    @SerialName("lock_managed_profile") val lockManagedProfile: Boolean = true,
    @SerialName("lock_clone_apps")      val lockCloneApps:      Boolean = true,
    @SerialName("lock_private_space")   val lockPrivateSpace:   Boolean = true,
)
