/*
 * Describes the child policy payload as a kotlinx-serialization data class, grouping mode, app
 * lists, per-key limits, schedule, hardening, URL lists, supervision, location and DNS settings
 * into one immutable value.
 */
package com.obtalio.children.network

import com.obtalio.core.network.dto.ZoneOffsetDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only state lacks a default, so it is the one required key; any other missing key decodes to its
 * default, e.g. no mode gives "locked" and no limits gives an empty map.
 */
@Serializable
data class ChildPolicyDto(
    val state: String,
    val mode: String = MODE_LOCKED,
    val message: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,

    val allowed: List<String> = emptyList(),
    val hidden: List<String> = emptyList(),

    val limits: Map<String, Int> = emptyMap(),

    val schedule: ChildScheduleDto? = null,
    val hardening: ChildHardeningDto = ChildHardeningDto(),

    @SerialName("url_blocklist") val urlBlocklist: List<String> = emptyList(),
    @SerialName("url_allowlist") val urlAllowlist: List<String> = emptyList(),

    @SerialName("user_can_manage_modes") val userCanManageModes: Boolean = false,

    /** Supervision presence; absent is treated as present. */
    @SerialName("supervisor_present") val supervisorPresent: Boolean? = null,
    @SerialName("location_wanted") val locationWanted: Boolean = false,
    @SerialName("location_live_s") val locationLiveS: Int = 0,
    @SerialName("zone_offsets") val zoneOffsets: List<ZoneOffsetDto>? = null,

    @SerialName("dns_host") val dnsHost: String? = null,

    @SerialName("mode_run_removals") val modeRunRemovals: ModeRunRemovalsDto? = null,
) {
    /** Parent presence, absent → held. */
    val supervisorHeld: Boolean get() = supervisorPresent ?: true

    /**
     * Known string values for mode; mode itself stays a plain String, so other values still decode
     * without error.
     */
    companion object {
        const val MODE_LOCKED = "locked"
        const val MODE_DEFAULT = "default"
        const val MODE_ACTIVE = "active"
        const val MODE_ENDED = "ended"
    }
}
