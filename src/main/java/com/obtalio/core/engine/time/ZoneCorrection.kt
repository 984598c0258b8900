package com.obtalio.core.engine.time

/**
 * The virtual timezone decider. Pure: everything it needs (the device's zone
 * database, wall-clock time, the network's country) arrives as plain values or
 * as interfaces, so every branch is reachable by a plain unit test.
 *
 *  - When the phone's own reading of its zone matches the true offset, the
 *    phone is left to decide ([ZoneDecision.Automatic]).
 *  - When it does not, a substitute zone that reads the true offset is held
 *    ([ZoneDecision.Substitute]).
 *  - When no zone reads the true offset, nothing is done.
 */
object ZoneCorrection {

    private const val MAX_HOURS_EAST = 14
    private const val MAX_HOURS_WEST = 12
    private const val SDK_ANDROID_11 = 30
    private const val SECONDS_PER_HOUR = 3600
    private const val WORLD_REGION = "001"

    /**
     * Decides which, if either, of the two corrections is needed right now.
     *
     * An unlocked device is always [ZoneDecision.Release]. A locked device
     * with a substitute still in place is re-checked against it; otherwise
     * the system zone is checked fresh.
     *
     * @param facts everything the decider reads, sampled once.
     * @param truthFor the true offset of a zone at a moment. Returns null
     *   where the data cannot answer.
     * @param phone the device's own database.
     */
    fun decide(
        facts: ZoneFacts,
        truthFor: (zoneId: String) -> ZoneTruth?,
        phone: PhoneZones,
    ): ZoneDecision {
        // Release yields no steps, so a substitute still held is neither restored nor cleared
        // here.
        if (!facts.locked) return ZoneDecision.Release

        // A recorded substitute is valid only while the system still reports
        // the zone this device was moved onto; otherwise the decision starts
        // fresh from the same facts.
        val held = facts.held?.takeIf { it.substituteId == facts.systemZoneId }

        return if (held != null) decideHeld(facts, held, truthFor, phone)
               else decideFresh(facts, truthFor, phone)
    }

    /** No substitute is held for the zone the system reports. */
    private fun decideFresh(
        facts: ZoneFacts,
        truthFor: (String) -> ZoneTruth?,
        phone: PhoneZones,
    ): ZoneDecision {
        val reported = facts.systemZoneId

        // Unlike the held path, missing data here never starts a correction.
        val truth = truthFor(reported) ?: return ZoneDecision.Automatic(AutomaticReason.NO_ANSWER)

        val trueNow = truth.offsetSecondsAt(facts.nowMs)
        // A zone the phone does not know at all is left alone.
        val phoneOffset = phone.offsetSeconds(reported, facts.nowMs)
            ?: return ZoneDecision.Automatic(AutomaticReason.ZONE_UNKNOWN_TO_PHONE)

        // The phone already reads the true offset for this zone.
        if (phoneOffset == trueNow) return ZoneDecision.Automatic(AutomaticReason.PHONE_AGREES)

        // The phone misreads this zone: find one it reads truly.
        val sub = pickSubstitute(reported, trueNow, facts.nowMs, phone)
            ?: return ZoneDecision.Automatic(AutomaticReason.NO_ZONE_READS_IT)

        // Record the network country at the moment it was seen, and whether
        // automatic zone detection was on, so both can be checked or restored later.
        val country = facts.networkCountry?.trim()?.takeIf { it.isNotEmpty() }
        // The stored country is trimmed, and a blank value is stored as null, which crossedBorder
        // treats as unknown.
        return ZoneDecision.Substitute(
            HeldSubstitute(
                realZoneId = reported,
                substituteId = sub,
                networkCountry = country,
                autoZoneWasOn = facts.autoZoneOn,
            ),
        )
    }

    /** A substitute is held and the system still reports it. */
    private fun decideHeld(
        facts: ZoneFacts,
        held: HeldSubstitute,
        truthFor: (String) -> ZoneTruth?,
        phone: PhoneZones,
    ): ZoneDecision {
        // Crossing a country border ends the correction.
        if (crossedBorder(held.networkCountry, facts.networkCountry)) {
            return ZoneDecision.Automatic(AutomaticReason.COUNTRY_CHANGED)
        }

        // Without an answer for the real zone, keep the substitute already held.
        val truth = truthFor(held.realZoneId) ?: return ZoneDecision.Substitute(held)
        val trueNow = truth.offsetSecondsAt(facts.nowMs)

        // The phone now reads the real zone truly: hand control back.
        val realAgrees = phone.offsetSeconds(held.realZoneId, facts.nowMs) == trueNow
        // A null from the phone never equals trueNow, so a zone the phone does not know counts as
        // disagreeing. The same holds for the substitute check below.
        if (realAgrees) {
            return ZoneDecision.Automatic(AutomaticReason.PHONE_AGREES)
        }

        // The held substitute still reads the true offset: keep it.
        val subAgrees = phone.offsetSeconds(held.substituteId, facts.nowMs) == trueNow
        if (subAgrees) {
            return ZoneDecision.Substitute(held)
        }

        // The held substitute no longer reads truly; find one that does.
        val sub = pickSubstitute(held.realZoneId, trueNow, facts.nowMs, phone)
            ?: return ZoneDecision.Automatic(AutomaticReason.NO_ZONE_READS_IT)

        // Only the substitute changes here. The real zone, the country and the earlier detection
        // state stay as first recorded.
        return ZoneDecision.Substitute(held.copy(substituteId = sub))
    }

    // ── substitute picking ──────────────────────────────────────────────────

    /**
     * Choose a substitute on the true offset. Preference:
     *  1. a zone in the same region as the real zone (ignoring the world region),
     *  2. the fixed `Etc/GMT±N` zone for the offset,
     *  3. any other zone on the true offset, sorted by id for determinism.
     *
     * Returns null when no other zone reads the true offset.
     */
    private fun pickSubstitute(real: String, trueOffset: Int, nowMs: Long, phone: PhoneZones): String? {
        // The real zone is excluded because the phone misreads it. Sorting makes the pick
        // repeatable across runs.
        val onTrue = phone.idsWithOffset(trueOffset, nowMs).filter { it != real }.sorted()
        // The world region is shared by unrelated zones, so matching on it would not keep the
        // substitute local.
        val realCountry = phone.regionOf(real)?.takeIf { it != WORLD_REGION }

        if (realCountry != null) {
            onTrue.firstOrNull { phone.regionOf(it) == realCountry }?.let { return it }
        }
        // The fixed id is used only when the phone itself lists it on the true offset.
        fixedOffsetId(trueOffset)?.takeIf { it in onTrue }?.let { return it }
        return onTrue.firstOrNull()
    }

    /**
     * The fixed zone id for a whole-hour offset, where one exists.
     *
     * `Etc/GMT±N` ids use the POSIX sign, which is the opposite of the usual
     * one: `Etc/GMT+5` is five hours *west*, `Etc/GMT-5` is five hours *east*.
     */
    fun fixedOffsetId(offsetSeconds: Int): String? {
        // Offsets off the whole hour have no fixed zone; 19800 (+5:30) leaves 1800 and gets null.
        // Kotlin's % keeps the sign, so -19800 gives -1800 and also returns null.
        if (offsetSeconds % SECONDS_PER_HOUR != 0) return null
        val h = offsetSeconds / SECONDS_PER_HOUR
        return when {
            h == 0 -> "Etc/GMT"
            h in 1..MAX_HOURS_EAST -> "Etc/GMT-$h"
            // These are the ends of the Etc series, Etc/GMT-14 to Etc/GMT+12. For example, -18000
            // gives h = -5, which maps to "Etc/GMT+5".
            h in -MAX_HOURS_WEST..-1 -> "Etc/GMT+${-h}"
            else -> null
        }
    }

    // ── the country exit ────────────────────────────────────────────────────

    /** True only when both countries are known and differ, ignoring case. */
    private fun crossedBorder(then: String?, now: String?): Boolean {
        val a = then?.trim().orEmpty()
        val b = now?.trim().orEmpty()
        // An unknown country on either side never ends a correction.
        if (a.isEmpty() || b.isEmpty()) return false
        return !a.equals(b, ignoreCase = true)
    }

    // ── the zone to report ──────────────────────────────────────────────────

    /**
     * The zone to report as "now": the real zone while its substitute is in
     * place, otherwise the system's live zone.
     */
    fun reportedZoneId(systemZoneId: String, held: HeldSubstitute?): String {
        val correct = held?.takeIf { it.substituteId == systemZoneId }
        // With system zone "Etc/GMT-3" and that substitute held, the real zone is reported.
        // Otherwise "Etc/GMT-3" itself is reported.
        return correct?.realZoneId ?: systemZoneId
    }

    // ── OS side-effect after the zone store lands ───────────────────────────

    /**
     * The steps that carry out [decision] on the device, in order.
     *
     * Auto Zone is turned off before a substitute zone is written, and turned
     * back on after the real zone is restored. On API 30 and above the steps
     * go through device policy; below that, through the global setting.
     * `Release` yields no steps.
     */
    fun steps(
        decision: ZoneDecision,
        sdkInt: Int,
        systemZoneId: String,
        autoZoneOn: Boolean,
        held: HeldSubstitute?,
    ): List<ZoneStep> {
        // API 30 is Android 11.
        val canProvePolicy = sdkInt >= SDK_ANDROID_11
        return when (decision) {
            ZoneDecision.Release -> emptyList()
            is ZoneDecision.Automatic -> buildList {
                // Restore the real zone if its substitute is still in place.
                val rec = held?.takeIf { it.substituteId == systemZoneId }
                if (rec != null) {
                    // Detection is switched off before the real zone is written. It is switched
                    // back on only after that write.
                    if (autoZoneOn) add(ZoneStep.AutoZone(false, if (canProvePolicy) ZoneStep.Via.POLICY else ZoneStep.Via.GLOBAL_SETTING))
                    add(ZoneStep.SetZone(rec.realZoneId))
                }
                // From API 30 detection is always re-enabled through policy. Below that, it is
                // re-enabled only if it was on when the substitute was taken, and it is now off or
                // was just turned off for the restore.
                if (canProvePolicy) add(ZoneStep.AutoZone(true, ZoneStep.Via.POLICY))
                else if (held?.autoZoneWasOn == true && (!autoZoneOn || rec != null)) {
                    add(ZoneStep.AutoZone(true, ZoneStep.Via.GLOBAL_SETTING))
                }
            }
            is ZoneDecision.Substitute -> buildList {
                // From API 30 the turn-off is emitted even when detection is already off. Below
                // that, it is emitted only when detection is on.
                if (canProvePolicy) add(ZoneStep.AutoZone(false, ZoneStep.Via.POLICY))
                else if (autoZoneOn) add(ZoneStep.AutoZone(false, ZoneStep.Via.GLOBAL_SETTING))
                // Already on this substitute: no need to write the same zone again.
                if (systemZoneId != decision.held.substituteId) add(ZoneStep.SetZone(decision.held.substituteId))
            }
        }
    }
}
