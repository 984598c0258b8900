/*
 * Serializable email-and-devices payload; missing fields decode as empty values.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AccountDevicesDto(
    val email: String = "",
    val devices: List<AccountDeviceDto> = emptyList(),
)
