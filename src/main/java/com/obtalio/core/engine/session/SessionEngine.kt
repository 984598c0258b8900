package com.obtalio.core.engine.session

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.obtalio.core.data.Deadlines
import com.obtalio.core.data.JsonPackages
import com.obtalio.core.data.db.entity.SessionEntity
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import com.obtalio.core.data.prefs.SessionStore
import com.obtalio.core.data.repo.ModeSettingsRepository
import com.obtalio.core.data.repo.SessionsRepository
import com.obtalio.core.engine.calls.StrictSessionAudio
import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.model.SessionType
import com.obtalio.core.engine.spi.EnforcementTick
import com.obtalio.core.engine.spi.EngineHooks
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The single owner of session lifecycle: start, extension of a running
 * STRICT session, early end, end for teardown and completion.
 *
 * Start and end run under one [mutex], so they can never interleave; every
 * start decision reads through an [EnforcementSnapshot]; every exit leaves
 * the kiosk composition re-asserted.
 */
@Singleton
class SessionEngine
@Inject
constructor(
    @ApplicationContext private val context: Context,
    private val sessions: SessionsRepository,
    private val modeSettings: ModeSettingsRepository,
    private val sessionStore: SessionStore,
) : EnforcementTick {

    // Boot count captured at construction: an anchor recorded in another
    // boot is not trusted for elapsed time.
    private val bootCount = DeviceProtectedPrefs.bootCount(context)

    // kotlinx Mutex is not reentrant. Code running inside withLock, such as extendStrict, must not
    // call start or end.
    private val mutex = Mutex()

    /**
     * Starts a session and applies its effects immediately.
     *
     * A STRICT start while a STRICT session is already running is not
     * refused: it extends the running one (see [extendStrict]) and returns
     * [SessionOutcome.Extended].
     */
    suspend fun start(
        type: SessionType,
        durationSec: Int,
        mandatory: Boolean,
        allowed: Set<String>,
        modeClientId: String? = null,
        modeName: String? = null,
    ): SessionOutcome =
        mutex.withLock {
            // One snapshot is taken per start, so every refusal check judges the same enforcement
            // state.
            val now = EngineHooks.snapshot()
            val nowMs = EngineHooks.nowMs()
            // A row that open() returns with an end time already set counts as no running session.
            val open = sessions.open()?.takeIf { it.endedAt == null }

            refusalFor(type, durationSec, allowed, now, nowMs, open)?.let {
                return SessionOutcome.Refused(it)
            }

            // Reaching here means refusalFor let an open session through, which it only does when
            // both the request and the open row are STRICT. So this branch never replaces a
            // session of another type.
            if (open != null && type == SessionType.STRICT) return extendStrict(open, durationSec, nowMs)

            val clientId = UUID.randomUUID().toString()
            // Long multiplication is needed because the upper bound of 2_592_000 s gives
            // 2_592_000_000 ms, which is more than Int.MAX_VALUE (2_147_483_647).
            val durationMs = durationSec * 1_000L
            // The monotonic clock anchors the remainder, so wall-clock changes do not move the
            // end. The anchor is only trusted within the boot recorded alongside it.
            val anchorElapsed = SystemClock.elapsedRealtime()
            val strict = type == SessionType.STRICT
            // STRICT is always stored as mandatory, which makes end() refuse it.
            val mandatoryStored = strict || mandatory
            // Strict has no allow-list: a caller-supplied set is dropped.
            val packages = if (strict) emptySet() else allowed

            val entity =
                SessionEntity(
                    clientId = clientId,
                    type = type.wire(),
                    mandatory = mandatoryStored,
                    durationSec = durationSec,
                    allowedPackages = JsonPackages.encode(packages),
                    startedAtServer = null,
                    endsAtServer = null,
                    remainingMs = durationMs,
                    anchorElapsed = anchorElapsed,
                    anchorBoot = bootCount,
                    // The timezone the schedule was authored in.
                    tzAtStart = modeSettings.currentOrDefault().tz,
                    // The mode whose surfaces the session lifted. STRICT carries
                    // no mode.
                    modeClientId = if (strict) null else modeClientId,
                    // The human name rides with the session so the mode can
                    // still be named after it is deleted.
                    modeName = if (strict) null else modeName?.takeIf { it.isNotBlank() },
                    syncState = "pending_create",
                )
            val op =
                EngineHooks.sessionWire?.startBody(
                    clientId = clientId,
                    type = type,
                    durationSec = durationSec,
                    mandatory = mandatoryStored,
                    allowedPackages = packages,
                    modeClientId = entity.modeClientId,
                    modeName = entity.modeName,
                    clientStartedAtMs = nowMs,
                    deviceNowMs = nowMs,
                )
            if (op != null) sessions.startLocal(entity, "start_session", op, nowMs)
            else {
                // No session wire bound: the session still runs locally and
                // is not reported.
                Log.e(TAG, "No session wire bound - the session runs locally and is not reported")
                sessions.startLocalUnreported(entity)
            }
            // The mirror gets the sanitised mode name from the entity, not the raw argument, so a
            // blank name is stored as null.
            mirror(clientId, type, mandatoryStored, durationMs, anchorElapsed, modeName = entity.modeName)

            if (strict) StrictSessionAudio.begin(context)

            // Schedule the end alarm and assert the kiosk composition now.
            SessionEndAlarm.schedule(context, durationMs)
            EngineHooks.kiosk?.assertNow()

            Log.d(TAG, "Session $type started for ${durationSec}s (mandatory=$mandatoryStored)")
            SessionOutcome.Started(clientId, nowMs + durationMs)
        }

    /**
     * Ends the running session early.
     *
     * Refused while the session is mandatory (STRICT sessions are always
     * stored as mandatory) and while nothing is running.
     */
    suspend fun end(): SessionOutcome =
        mutex.withLock {
            val open = sessions.open()?.takeIf { it.endedAt == null }
                ?: return SessionOutcome.Refused(SessionRefusal.NO_SESSION)
            if (open.mandatory) return SessionOutcome.Refused(SessionRefusal.SESSION_MANDATORY)
            val now = EngineHooks.nowMs()
            // With no server id or no session wire, the row is closed locally and no end op is
            // queued.
            val op = open.serverId?.let { EngineHooks.sessionWire?.endBody(it) }
            if (op != null) sessions.endLocal(open.clientId, now, REASON_ENDED_EARLY, "end_session", op)
            else sessions.close(open.clientId, now, REASON_ENDED_EARLY)
            finishLocally(open.clientId, open.type)
            SessionOutcome.Ended(open.clientId)
        }

    /**
     * Ends a running session for device teardown: the session row is closed
     * with the admin_ended reason. Unlike [end], it bypasses the mandatory
     * gate, and unlike [completeIfDue] it is not a completion. The local
     * finish runs through the same [finishLocally] exit.
     */
    suspend fun endForTeardown() {
        // The mandatory flag is not checked here, so STRICT sessions end too.
        val open = sessions.open()?.takeIf { it.endedAt == null } ?: return
        val nowMs = EngineHooks.nowMs()
        sessions.close(open.clientId, nowMs, REASON_ADMIN_ENDED)
        finishLocally(open.clientId, open.type)
    }

    /**
     * The foreground tick: keeps the strict audio lock in step with the
     * running session and probes it.
     */
    override fun onTick(nowMs: Long) {
        // Failures are logged and swallowed, so one bad tick does not break the caller's tick
        // loop.
        try {
            // A device mid-teardown is owned by the teardown sequence, not by
            // a session.
            if (EngineHooks.teardown.inProgress()) return

            // While enforcing and a strict session still has time left the
            // audio lock is asserted; otherwise a leftover lock is released.
            if (EngineHooks.enforcing() && sessionStore.type == STRICT_WIRE && sessionStore.remainingMs(nowMs) > 0) {
                // Begin only runs when the lock is not already applied, so each tick does not
                // restart it.
                if (!StrictSessionAudio.isApplied(context)) StrictSessionAudio.begin(context)
            } else if (StrictSessionAudio.isApplied(context)) {
                StrictSessionAudio.restore(context)
                // A leftover lock with no strict time left also drops any pending end alarm.
                SessionEndAlarm.cancel(context)
            }

            // The probe runs on every tick that gets past the teardown check, whichever branch was
            // taken above.
            StrictSessionAudio.probe(context)
        } catch (e: Exception) {
            Log.e(TAG, "Session tick failed", e)
        }
    }

    /**
     * Closes a session that has run out and clears its effects.
     */
    suspend fun completeIfDue(nowMs: Long) {
        val open = sessions.open()?.takeIf { it.endedAt == null } ?: return
        val remaining =
            Deadlines.remainingMs(open.remainingMs, open.anchorElapsed, open.anchorBoot, open.endsAtServer, bootCount, nowMs)
        // Nothing is touched unless the deadline has passed, so an alarm that fires early is
        // harmless.
        if (remaining > 0) return // Not yet due - stale or early alarm.
        sessions.close(open.clientId, nowMs, REASON_COMPLETED)
        finishLocally(open.clientId, open.type)
        Log.d(TAG, "Session ${open.clientId} completed")
    }

    // --- internals ---

    private fun refusalFor(
        type: SessionType,
        durationSec: Int,
        allowed: Set<String>,
        snapshot: EnforcementSnapshot,
        nowMs: Long,
        open: SessionEntity?,
    ): SessionRefusal? {
        // Valid durations run from 1 to 2_592_000 seconds. The checks run in order, so a bad
        // duration is reported even when protection is off.
        if (durationSec <= 0 || durationSec > MAX_SESSION_SECONDS) return SessionRefusal.INVALID_DURATION
        if (!EngineHooks.enforcing()) return SessionRefusal.PROTECTION_OFF
        // A device in the state kiosk is never lifted by a session.
        if (EngineHooks.modes.resolve(snapshot, nowMs).kiosk == Kiosk.STATE) {
            return SessionRefusal.STATE_KIOSK
        }
        // While a session runs, only a STRICT start onto a running STRICT
        // session passes (it extends); everything else is refused.
        if (open != null && !(type == SessionType.STRICT && open.type == SessionType.STRICT.wire())) {
            return SessionRefusal.SESSION_RUNNING
        }
        // Only STUDY allow-lists are screened. Other non-strict types pass their set through
        // unchecked.
        if (type == SessionType.STUDY &&
            allowed.any { isUnreachable(it, snapshot, nowMs) }
        ) {
            return SessionRefusal.FLOOR_ITEM
        }
        return null
    }

    // A package the firewall blocks regardless of the session cannot be on a
    // study allow-list.
    private fun isUnreachable(
        pkg: String,
        snapshot: EnforcementSnapshot,
        nowMs: Long,
    ): Boolean = snapshot.isBypassBlocked(pkg) || snapshot.plainBlock(pkg, nowMs) != null

    /**
     * Extends a running STRICT session: the new remainder is the larger of
     * the current remainder and [durationSec], so extending an already-elapsed
     * strict session yields a duration-long one. The queued row is updated in
     * place and the `start_session` wire op carries the body under the same
     * client id.
     */
    private suspend fun extendStrict(
        open: SessionEntity,
        durationSec: Int,
        nowMs: Long,
    ): SessionOutcome {
        // Elapsed time is floored at zero. If the anchor came from another boot, the saved
        // remainder is treated as used up.
        val elapsed = (SystemClock.elapsedRealtime() - open.anchorElapsed).coerceAtLeast(0L)
        val currentRemaining =
            if (open.anchorBoot == bootCount) (open.remainingMs - elapsed).coerceAtLeast(0L) else 0L
        val durationMs = durationSec * 1_000L
        // A shorter request never shortens the session. With 400_000 ms left, a 300 s request
        // keeps 400_000 ms, and a 600 s request gives 600_000 ms.
        val newRemaining = maxOf(currentRemaining, durationMs)
        // The new anchor pairs with newRemaining. Reusing the old anchor would count the elapsed
        // time twice.
        val anchorElapsed = SystemClock.elapsedRealtime()
        val op =
            EngineHooks.sessionWire?.startBody(
                clientId = open.clientId,
                type = SessionType.STRICT,
                durationSec = (newRemaining / 1_000).toInt(),
                mandatory = true,
                allowedPackages = emptySet(),
                modeClientId = null,
                modeName = null,
                clientStartedAtMs = nowMs,
                deviceNowMs = nowMs,
            )
        // op may be null when no session wire is bound, and it is passed on as is.
        sessions.extendLocal(open.clientId, newRemaining, anchorElapsed, bootCount, "start_session", op, nowMs)
        mirror(open.clientId, SessionType.STRICT, true, newRemaining, anchorElapsed, null)

        // Effects are already live for the strict session: only the end moves.
        StrictSessionAudio.begin(context)
        SessionEndAlarm.schedule(context, newRemaining)
        EngineHooks.kiosk?.assertNow()

        Log.d(TAG, "Strict session ${open.clientId} extended to ${newRemaining}ms")
        return SessionOutcome.Extended(open.clientId, nowMs + newRemaining)
    }

    /**
     * The single session-exit path: clears the mirrored session, cancels the
     * end alarm, restores strict audio and re-asserts the kiosk composition.
     */
    private fun finishLocally(
        clientId: String,
        type: String,
    ) {
        // The mirror is cleared first, so the kiosk re-assert at the end runs with no session
        // mirrored.
        sessionStore.clear()
        SessionEndAlarm.cancel(context)

        // Strict audio is only restored for STRICT rows, because only a STRICT start begins it.
        if (type == SessionType.STRICT.wire()) StrictSessionAudio.restore(context)

        EngineHooks.kiosk?.assertNow()
        Log.d(TAG, "Session $clientId finished")
    }

    private fun mirror(
        clientId: String,
        type: SessionType,
        mandatory: Boolean,
        remainingMs: Long,
        anchorElapsed: Long,
        modeName: String?,
    ) {
        sessionStore.write(
            clientId = clientId,
            type = type.wire(),
            mandatory = mandatory,
            remainingMs = remainingMs,
            anchorElapsed = anchorElapsed,
            anchorBoot = bootCount,
            null,
            modeName = modeName,
        )
    }

    private companion object {
        const val TAG = "AdultsSessions"
        const val MAX_SESSION_SECONDS = 2_592_000
        const val REASON_COMPLETED = "completed"
        const val REASON_ENDED_EARLY = "ended_early"
        const val REASON_ADMIN_ENDED = "admin_ended"
        const val MILLIS_PER_SECOND = 1_000L

        // The wire string of a STRICT session.
        const val STRICT_WIRE = "strict"
    }
}

/** The session type's wire name: its enum name in lower case, locale-independent. */
internal fun SessionType.wire(): String = name.lowercase()
