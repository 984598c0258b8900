/*
 * Holds one adult policy payload as decoded by kotlinx.serialization: times stay raw strings, and
 * SerialName maps each snake_case JSON key onto its camelCase property, with nested objects
 * decoding into their own view types.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys absent from the JSON take the declared defaults, so the lists come back empty, limits empty
 * and catalogSitesVersion 0; serverTime, state, reminders, hardening, modes and renewalScreen have
 * no default, so a payload missing any of them fails to decode.
 */
@Serializable
data class AdultPolicyDto(
    @SerialName("server_time") val serverTime: String,
    val state: String,
    val message: String? = null,
    val subscription: SubscriptionView? = null,
    val reminders: RemindersView,
    @SerialName("next_transition_at") val nextTransitionAt: String? = null,
    @SerialName("blocked_packages") val blockedPackages: List<String> = emptyList(),
    @SerialName("hidden_packages") val hiddenPackages: List<String> = emptyList(),
    @SerialName("url_blocklist") val urlBlocklist: List<String> = emptyList(),
    @SerialName("blocked_sites") val blockedSites: List<String> = emptyList(),
    @SerialName("ssl_override_origins") val sslOverrideOrigins: List<String> = emptyList(),
    val limits: Map<String, Int> = emptyMap(),
    val rules: List<RuleView> = emptyList(),
    @SerialName("catalog_sites_version") val catalogSitesVersion: Int = 0,
    val hardening: HardeningView,
    val factors: List<FactorView> = emptyList(),
    val network: List<NetworkChoiceView>? = null,
    @SerialName("dns_host") val dnsHost: String? = null,
    val modes: PolicyModes,
    val session: SessionView? = null,
    @SerialName("session_ended") val sessionEnded: SessionEnded? = null,
    @SerialName("renewal_screen") val renewalScreen: RenewalScreen,
    @SerialName("zone_offsets") val zoneOffsets: List<ZoneOffsetDto>? = null,
)
