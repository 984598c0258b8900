/*
 * Holds a JSON payload of package, role and kiosk lists plus OEM candidates, decoded by
 * kotlinx.serialization from snake_case keys.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the JSON take the defaults below: empty lists, a default OemCandidates and
 * null.
 */
@Serializable
data class RenewalScreen(
    @SerialName("allowed_packages") val allowedPackages: List<String> = emptyList(),
    @SerialName("allowed_roles")    val allowedRoles: List<String> = emptyList(),
    @SerialName("kiosk_packages")   val kioskPackages: List<String> = emptyList(),
    @SerialName("oem_candidates")   val oemCandidates: OemCandidates = OemCandidates(),
    @SerialName("support_whatsapp") val supportWhatsapp: String? = null,
)
