package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Koruma bloğu: her aşamanın zaman damgası; gelmeyen alanlar null kalır.
 */
@Serializable
data class MeProtection(
    @SerialName("provisioned_at") val provisionedAt: String? = null,
    @SerialName("adb_lock_at") val adbLockAt: String? = null,
    @SerialName("removed_at") val removedAt: String? = null,
    @SerialName("released_at") val releasedAt: String? = null,
)
