package com.obtalio.children.sync

import android.content.Context
import android.util.Log
import androidx.room.withTransaction
import com.obtalio.children.data.ChildPolicyEntity
import com.obtalio.children.data.ChildrenDatabase
import com.obtalio.children.network.ChildPolicyDto
import com.obtalio.core.data.Deadlines
import com.obtalio.core.data.JsonPackages
import com.obtalio.core.data.db.entity.HardeningEntity
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import com.obtalio.core.data.repo.SiteBlocklistRepository
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.time.TrueZones
import com.obtalio.core.engine.time.ZoneTruth
import com.obtalio.core.network.Instants
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

@Singleton
class ChildPolicyMirror @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: ChildrenDatabase,
    private val sites: SiteBlocklistRepository,
    private val lapse: ChildLapseStore,
    private val snapshots: ChildSnapshotHolder,
    private val json: Json,
) {
    /**
     * This is read once per instance and stored beside the elapsed anchor.
     */
    private val bootCount = DeviceProtectedPrefs.bootCount(context)

    // Mirrors a served policy into the local store and records the served lapse in the order the transition needs
    suspend fun apply(policy: ChildPolicyDto) {
        // One timestamp feeds both the strict anchor and serverNowMs, so the two always agree.
        val serverNow = EngineHooks.nowMs()
        val entity = policy.toEntity(serverNow)

        // These saves run outside the store transaction, so they stay saved even if a later step
        // throws.
        ChildDnsHost.save(context, policy.dnsHost)

        ChildRunRemovals.save(context, policy.modeRunRemovals)

        // A null zoneOffsets skips publishing entirely.
        policy.zoneOffsets?.let { proofs ->
            TrueZones.publish(
                context,
                proofs.map { dto ->
                    ZoneTruth.served(dto.zone, dto.offsetSeconds, dto.validUntilMs(), dto.nextOffsetSeconds)
                },
            )
        }

        // Both decisions are taken before anything is written or recorded, so they compare the
        // served policy with the state the phone held before this call.
        val lifts = LapseWriteOrder.liftsProtection(policy)
        val restores = LapseWriteOrder.restoresProtection(policy, recordedPair())

        // The write is kept as a lambda so each branch can run it in one transaction, either
        // before or after the lapse is recorded.
        val write = suspend {
            db.childPolicyDao().upsert(entity)
            db.hardeningDao().upsert(policy.toHardening())
            sites.replaceUrlBlocklist(policy.urlBlocklist)
        }
        when {
            // Lifting protection -> record the lapse first, then write the store
            lifts -> {
                // If the record fails, check throws here and the store is never written, so
                // protection is not lifted without a lapse on disk.
                recordServedLapse(lapse, policy)
                db.withTransaction { write() }
            }

            // Restoring protection -> write, wait (bounded) for a snapshot to fold the new policy in, then record
            restores -> {
                db.withTransaction { write() }
                // A timeout is only logged, and the lapse is recorded anyway, so a slow snapshot
                // can delay protection by at most FOLD_WAIT_MS.
                if (!snapshots.awaitFolded(entity, FOLD_WAIT_MS)) Log.w(TAG, "No snapshot folded the new policy in ${FOLD_WAIT_MS}ms - protecting anyway")
                recordServedLapse(lapse, policy)
            }

            // Every other transition -> store first, then record
            else -> {
                db.withTransaction { write() }
                recordServedLapse(lapse, policy)
            }
        }
    }

    /**
     * A failed read counts as no recorded pair (null) and is logged rather than aborting apply.
     */
    private fun recordedPair(): ServedLapse? = try {
        lapse.current()
    } catch (e: Exception) {
        Log.w(TAG, "Could not read the recorded lapse - the phone is already protecting", e)
        null
    }

    private fun ChildPolicyDto.toEntity(serverNowMs: Long): ChildPolicyEntity {
        val strictLockMs = Instants.toEpochMillis(schedule?.strictLockUntil)
        // The anchor, and with it the remaining time, elapsed anchor and boot count, is set only
        // when strictLockUntil converts to millis.
        val anchor = strictLockMs?.let { Deadlines.anchorFor(it, serverNowMs) }

        return ChildPolicyEntity(
            state = state,
            mode = mode.normaliseMode(),
            message = message,
            expiresAt = Instants.toEpochMillis(expiresAt),
            allowedJson = JsonPackages.encode(allowed),
            hiddenJson = JsonPackages.encode(hidden),
            limitsJson = encodeLimits(limits),
            studyEnabled = schedule?.studyEnabled ?: false,
            studyStartMin = schedule?.studyStartMin,
            studyEndMin = schedule?.studyEndMin,
            studyAppsJson = JsonPackages.encode(schedule?.studyApps.orEmpty()),
            sleepEnabled = schedule?.sleepEnabled ?: false,
            sleepStartMin = schedule?.sleepStartMin,
            sleepEndMin = schedule?.sleepEndMin,
            sleepAppsJson = JsonPackages.encode(schedule?.sleepApps.orEmpty()),
            customModesJson = ChildModesCodec.encode(schedule?.customModes.orEmpty()),
            strictLockUntilServer = strictLockMs,
            strictRemainingMs = anchor?.remainingMs,
            strictAnchorElapsed = anchor?.anchorElapsed,
            strictAnchorBoot = anchor?.let { bootCount },
            urlBlocklistJson = json.encodeToString(
                ListSerializer(String.serializer()),
                urlBlocklist,
            ),
            urlAllowlistJson = json.encodeToString(
                ListSerializer(String.serializer()),
                urlAllowlist,
            ),
            userCanManageModes = userCanManageModes,
            supervisorPresent = supervisorHeld,
            receivedAtServer = serverNowMs,
        )
    }

    private fun String.normaliseMode(): String = when (this) {
        "active", "default", "locked", "ended" -> this
        else -> "locked" // Unknown -> locked
    }

    /** Drops limits outside 0..[MAX_LIMIT_MINUTES] minutes and sorts the rest by key. */
    private fun encodeLimits(limits: Map<String, Int>): String {
        // For example, {"b":30,"a":2000,"c":-1} becomes {"b":30}. The bound 1440 is inclusive, and
        // sorting by key makes equal maps encode to the same JSON.
        val sane = limits
            .filter { (_, minutes) -> minutes in 0..MAX_LIMIT_MINUTES }
            .toSortedMap()
            .toMap()
        return json.encodeToString(
            MapSerializer(String.serializer(), Int.serializer()),
            sane,
        )
    }

    private fun ChildPolicyDto.toHardening(): HardeningEntity = HardeningEntity(
        lockFactoryReset = hardening.lockFactoryReset,
        lockSafeBoot = hardening.lockSafeBoot,
        lockAdb = hardening.lockAdb,
        lockUnknownSources = hardening.lockUnknownSources,
        lockDateTime = hardening.lockDateTime,
        lockAddUser = hardening.lockAddUser,
        hideBlockedApps = hardening.hideBlockedApps,
        lockManagedProfile = hardening.lockManagedProfile,
        lockCloneApps = hardening.lockCloneApps,
        lockPrivateSpace = hardening.lockPrivateSpace,
    )

    private companion object {
        // A day is 1440 minutes
        const val MAX_LIMIT_MINUTES = 24 * 60

        const val TAG = "ChildPolicyMirror"

        // Upper bound on waiting for a snapshot to fold the new policy in
        const val FOLD_WAIT_MS = 5_000L
    }
}

/** Records the served lapse; throws if the record did not reach the disk. */
internal fun recordServedLapse(
    store: ChildLapseStore,
    policy: ChildPolicyDto,
) {
    // record returning false becomes an IllegalStateException. In the write-first branches the
    // store has already committed when this throws.
    check(
        store.record(
            mode = policy.mode,
            supervisorPresent = policy.supervisorPresent,
            locationWanted = policy.locationWanted,
        ),
    ) { "The served lapse did not reach the disk - the ETag stays unsaved" }
}
