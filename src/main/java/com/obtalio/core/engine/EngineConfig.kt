package com.obtalio.core.engine

import com.obtalio.core.engine.dns.DnsFallback
import com.obtalio.core.engine.dns.PrivateDnsHostOverride

/**
 * Every product-specific value the engine needs, supplied by the app and bound onto
 * [EngineConfigHolder] before the engine reads it. Trailing values carry defaults so a
 * product only names what it differs in.
 */
data class EngineConfig(
    /** Manifest endpoint for the OTA self-update poll. */
    val updateManifestUrl: String,
    /** Base URL of this product's update server. */
    val updateBaseUrl: String,
    val hardwareHmacKey: String,
    /** The DNS hostname used for the Private DNS pin. */
    val privateDnsHost: String,
    /** Fully-qualified name of this product's device-admin receiver class, so the engine can
     *  name it by string without a class reference. */
    val adminReceiverClass: String,
    val kioskAliases: KioskAliases,
    /** Extra key identifying a reminder intent. */
    val reminderExtraKey: String,
    /** Broadcast action carrying the update installer's session result back to the engine. */
    val updateInstallResultAction: String,
    /** Grace period before the ADB lock applies. */
    val adbLockGraceMs: Long = EngineConstants.ADB_LOCK_GRACE_MS,
    /** The user-restriction keys this product sets; see [LiftFloor]. */
    val liftFloor: LiftFloor = LiftFloor.NONE,
    /** Whether this product reports location. */
    val locationReporting: Boolean = false,
    val kioskShape: KioskShape = KioskShape.COMMITMENT,
    /** Optional override of [privateDnsHost]; null when the product has none. */
    val privateDnsHostOverride: PrivateDnsHostOverride? = null,
    /** Optional DNS fallback; null when the product has none. */
    val dnsFallback: DnsFallback? = null,
)
