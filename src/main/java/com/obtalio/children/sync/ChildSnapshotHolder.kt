package com.obtalio.children.sync

import android.content.Context
import android.content.Intent
import android.util.Log
import com.obtalio.children.data.ChildPolicyEntity
import com.obtalio.children.data.ChildrenDatabase
import com.obtalio.children.policy.ChildBrowsers
import com.obtalio.children.policy.ChildDoors
import com.obtalio.children.policy.ChildHiddenApps
import com.obtalio.children.policy.ChildProtectedPackages
import com.obtalio.core.data.Deadlines
import com.obtalio.core.data.deviceProtected
import com.obtalio.core.data.JsonPackages
import com.obtalio.core.data.db.entity.HardeningEntity
import com.obtalio.core.data.db.entity.InstalledAppEntity
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import com.obtalio.core.data.repo.HardeningRepository
import com.obtalio.core.data.repo.InstalledAppsRepository
import com.obtalio.core.data.repo.SiteBlocklistRepository
import com.obtalio.core.engine.mode.Lifeline
import com.obtalio.core.engine.mode.LifelineResolver
import com.obtalio.core.engine.model.AdultState
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.model.LifecycleSnapshot
import com.obtalio.core.engine.model.RuleKind
import com.obtalio.core.engine.model.RuleSnapshot
import com.obtalio.core.engine.model.SessionSnapshot
import com.obtalio.core.engine.model.SessionType
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.policy.NeverBlockPackages
import com.obtalio.core.engine.policy.OnlyTheseSites
import com.obtalio.core.engine.policy.UnsuspendablePackages
import com.obtalio.core.engine.report.ProcessStart
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.spi.SnapshotFeed
import com.obtalio.core.engine.spi.SnapshotSource
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Reads the local policy mirror and turns it into the child's enforcement snapshot. Every input is
 * a local source (the [ChildPolicyEntity] row, the hardening row, the installed-apps inventory, the
 * site blocklist); nothing here reads the network.
 *
 * A failed rebuild is logged and the last published snapshot stays in place.
 */
@Singleton
class ChildSnapshotHolder @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: ChildrenDatabase,
    private val hardening: HardeningRepository,
    private val installedApps: InstalledAppsRepository,
    private val sites: SiteBlocklistRepository,
    private val lifelineResolver: LifelineResolver,
    private val lapse: ChildLapseStore,
    private val json: Json,
) : SnapshotSource {

    /**
     * SupervisorJob keeps the latch cleanup and the feed collector independent, so a failure in
     * one does not cancel the other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Boot count used as the fallback anchor for the strict-lock deadline.
    private val bootCount = DeviceProtectedPrefs.bootCount(context)

    /**
     * Built on first use, which is the first computeNeverBlock call inside a rebuild.
     */
    private val deviceOwner by lazy { DeviceOwnerManager(context.applicationContext) }

    /** The mirror rows one snapshot is built from. */
    private data class Inputs(
        val policy: ChildPolicyEntity?,
        val hardening: HardeningEntity,
        val installedApps: List<InstalledAppEntity>,
        val urlBlocklist: Set<String>,
    )

    /** The last rebuilt inputs — [refreshForClock] rebuilds them against a fresh clock reading. */
    @Volatile private var lastInputs: Inputs? = null

    /**
     * EMPTY is what current() returns until the first rebuild; loaded() is what tells the two
     * apart.
     */
    private val _snapshot = MutableStateFlow(EnforcementSnapshot.EMPTY)
    val snapshot: StateFlow<EnforcementSnapshot> = _snapshot.asStateFlow()
    override fun current(): EnforcementSnapshot = _snapshot.value

    /** True once the mirror load has produced the first snapshot. Never reset. */
    @Volatile private var loaded: Boolean = false

    override fun loaded(): Boolean = loaded

    /** The phone-call app this child's Lifeline resolves to, or null when none is there. */
    fun phoneApp(): String? = derived.lifeline.tiles.firstOrNull { it.role == "dialer" }?.packageName

    // Set only after the snapshot for the same row has been published.
    private val foldedPolicy = MutableStateFlow<ChildPolicyEntity?>(null)
    val folded: StateFlow<ChildPolicyEntity?> = foldedPolicy.asStateFlow()

    /** The one consumer of the shared feed. */
    fun start() {
        // Registered before the feed starts, so the engine can read current() (still EMPTY) right
        // away. Calling start() twice would launch a second collector.
        EngineHooks.snapshots = this
        scope.launch {
            // Runs in its own coroutine so the file delete never delays the first snapshot.
            retireLinkGateLatch()
        }
        scope.launch {
            // `unlocked` is passed as a function, so it is checked again each time the feed asks
            // rather than once here.
            SnapshotFeed.collect(
                readable = { ProcessStart.isUserUnlocked(context) },
                source = ::inputs,
                onFailure = { Log.e(TAG, "Snapshot rebuild failed - keeping the previous mirror, retrying", it) },
                sink = { inputs ->
                    // Build FIRST, publish SECOND: `loaded`/`folded` only go true once the snapshot
                    // for these inputs is visible.
                    val nowMs = EngineHooks.nowMs()
                    derived = computeDerived(nowMs)
                    lastInputs = inputs
                    _snapshot.value = build(inputs, nowMs)
                    if (!loaded) {
                        // Set only after `_snapshot` holds the first built snapshot, so a caller
                        // that sees loaded() as true never reads EMPTY.
                        loaded = true
                        Log.i(TAG, "Policy loaded: mode ${inputs.policy?.mode ?: "no row"}")
                    }
                    foldedPolicy.value = inputs.policy
                },
            )
        }
    }

    /**
     * The mirror inputs; a missing hardening row reads as the default one, and the site blocklist
     * is reduced to its domains.
     */
    private fun inputs(): Flow<Inputs> = combine(
        db.childPolicyDao().observe(),
        hardening.observe(),
        installedApps.observeAll(),
        sites.observeUrlBlocklist(),
    ) { policy, hardeningRow, apps, urls ->
        Inputs(policy, hardeningRow ?: HardeningEntity(), apps, urls.map { it.domain }.toSet())
    }

    /** Rebuild the LAST inputs against `nowMs`, publishing only when the snapshot changed.
     *  Does nothing before the first load. */
    fun refreshForClock(nowMs: Long) {
        // lastInputs is written after `derived` in onSnapshot, so a non-null value also means the
        // device values have been computed at least once.
        val inputs = lastInputs ?: return
        // Only the clock and the lapse read in lifecycleFor are fresh here; `derived` keeps the
        // values from the last feed rebuild.
        val rebuilt = build(inputs, nowMs)
        if (rebuilt != _snapshot.value) _snapshot.value = rebuilt
    }

    /** Normalize the mirror inputs into the engine snapshot, against one clock reading `nowMs`. */
    private fun build(inputs: Inputs, nowMs: Long): EnforcementSnapshot {
        val policy = inputs.policy
        val recommended = ChildHardening.enforced(inputs.hardening)
        val limits = decodeLimits(policy?.limitsJson)
        val urlAllowlist = ChildUrlAllowlist.effective(policy)
        // The allowed set loses every installed browser the site rule cannot cover, so such a
        // browser is neither allowed nor listed as installed.
        val allowed = allowedPackages(policy, inputs.installedApps) -
            // Browsers outside the site rule are not allowed.
            OnlyTheseSites.browsersOutsideTheRule(derived.browsers, urlAllowlist)
        val doors = ChildDoors.doors(derived.permissionPrompts, derived.emergencyDialers)
        val lockTaskDoors = ChildDoors.lockTaskOnly(derived.lifeline, derived.inCallUi, derived.emergencyDialers)
        val hiddenApps = ChildHiddenApps.compute(
            hideBlockedApps = recommended.hideBlockedApps,
            policy = policy,
            reported = inputs.installedApps.map { it.packageName },
            allowed = allowed,
            // The floor only exists once home launchers resolved; it then also keeps every door.
            exempt = derived.hideFloor?.let {
                // Every package added here stays visible even when hiding is on, so hiding can
                // never remove the never-block set, the lifeline or any door.
                it + derived.neverBlock + derived.lifeline.packages + lockTaskDoors + doors
            },
        )
        return EnforcementSnapshot(
            hiddenPackages = hiddenApps,
            rules = limitRules(limits),
            session = strictSession(policy, nowMs),
            modeSettings = ChildWindows.effective(policy),
            urlBlocklist = inputs.urlBlocklist,
            urlAllowlist = urlAllowlist,
            hardening = recommended,
            lifecycle = lifecycleFor(policy),
            neverBlock = derived.neverBlock,
            lifelineTiles = lifelinePackages(policy),
            lockTaskOnly = lockTaskDoors,
            allowedPackages = allowed,
            gateDoors = doors,
            emergencyDialers = derived.emergencyDialers,
        )
    }

    /**
     * An expression `when` must be exhaustive, so every new route needs its own branch here.
     */
    private fun lifecycleFor(policy: ChildPolicyEntity?): LifecycleSnapshot = when (ChildKioskRule.route(policy, servedLapse())) {
        ChildKioskRoute.NONE -> LifecycleSnapshot(null, null)
        ChildKioskRoute.RENEWAL_BACKSTOP -> LifecycleSnapshot(AdultState.RENEWAL_REQUIRED, null)
    }

    /** The locally recorded lapse, read as null when it cannot be read. */
    private fun servedLapse(): ServedLapse? = try {
        // Read on every build, including refreshForClock, so a newly recorded lapse shows up
        // without a mirror change.
        lapse.current()
    } catch (

        // A failed read leaves the backstop standing on its own.
        e: Exception,

    ) {

        Log.d(TAG, "The recorded lapse cannot be read - the backstop stands", e)
        null

    }

    /**
     * The kept lifeline packages; for an `ended` policy the stored allow-list is kept as well.
     */
    private fun lifelinePackages(policy: ChildPolicyEntity?): Set<String> =
        if (policy?.mode != "ended") {
            // A null policy also takes this branch, so without a row only the lifeline packages
            // are kept.
            derived.lifeline.packages
        } else {
            // In this branch the mode equals "ended", so `policy` is known to be non-null.
            derived.lifeline.packages + JsonPackages.decode(policy.allowedJson)
        }

    /**
     * The packages the mirror admits: `ended` keeps only the lifeline set, `active` the stored
     * allow-list, `default` every installed and launchable package; anything else admits nothing.
     */
    private fun allowedPackages(policy: ChildPolicyEntity?, installed: List<InstalledAppEntity>): Set<String> = when (policy?.mode) {
        "ended" -> lifelinePackages(policy)
        "active" -> JsonPackages.decode(policy.allowedJson)
        "default" -> defaultModeAllowed(installed)
        else -> emptySet()
    }

    /**
     * Installed and launchable packages are merged and duplicates collapse. For example, 3
     * installed plus 2 launchable with one package in both gives 4.
     */
    private fun defaultModeAllowed(installed: List<InstalledAppEntity>): Set<String> {
        // Sized for the worst case with no overlap, so the set never has to grow while filling.
        val set = HashSet<String>(installed.size + derived.launchable.size)
        for (app in installed) {
            set.add(app.packageName)
        }
        set.addAll(derived.launchable)
        return set
    }

    /** Packages with a launcher activity, from one package-manager query. */
    private fun launchablePackages(): Set<String> = try {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Flags 0 returns every matching activity that is visible to this app. Several activities
        // in one package collapse into one entry.
        context.packageManager.queryIntentActivities(intent, 0)
            .mapNotNull { it.activityInfo?.packageName }.toSet()
    } catch (

        // A failed query reads as no launchable packages.
        e: Exception,

    ) {

        Log.w(TAG, "Could not query launchable activities", e)
        emptySet()

    }

    /** One rule per limited package, keyed `limit:<pkg>` so several limits do not collapse. */
    private fun limitRules(limits: Map<String, Int>): List<RuleSnapshot> = limits.map { (pkg, minutes) ->
        RuleSnapshot(
            id = "limit:$pkg",
            target = pkg,
            kind = RuleKind.LIMIT,
            minutesPerDay = minutes,
        )
    }

    /**
     * The strict-hold session, recomputed against `nowMs`; none without a server lock instant or
     * once the remaining time has run out.
     */
    private fun strictSession(policy: ChildPolicyEntity?, nowMs: Long): SessionSnapshot? {
        policy ?: return null
        // Computed before the lock check, although its result is only used when a server lock
        // instant exists.
        val remaining = Deadlines.remainingMs(
            policy.strictRemainingMs, policy.strictAnchorElapsed, policy.strictAnchorBoot,
            policy.strictLockUntilServer, bootCount, nowMs,
        )
        if (policy.strictLockUntilServer == null) return null
        // Long.MAX_VALUE counts as "no deadline", and it is rejected here also because nowMs +
        // Long.MAX_VALUE would overflow to a negative endsAt.
        if (remaining <= 0L || remaining == Long.MAX_VALUE) return null
        // For example, nowMs 1_000_000 with remaining 90_000 gives endsAt 1_090_000.
        return SessionSnapshot(
            clientId = STRICT_CLIENT_ID,
            type = SessionType.STRICT,
            mandatory = true,
            allowedPackages = emptySet(),
            endsAtMs = nowMs + remaining,
        )
    }

    /** A malformed `limits_json` is reported and read as no limits instead of failing the rebuild. */
    private fun decodeLimits(raw: String?): Map<String, Int> {
        // A null or blank value reads as no limits without logging; only malformed content is
        // reported.
        if (raw.isNullOrBlank()) return emptyMap()
        return try {
            // The expected shape is package to daily minutes. For example, {"pkg.a":30} becomes
            // one rule, limit:pkg.a, with 30 minutes.
            json.decodeFromString<Map<String, Int>>(raw)
        } catch (e: Exception) {
            Log.e(TAG, "Malformed limits in the policy row - reading it as no limits", e)
            emptyMap()
        }
    }

    /** Values recomputed on every rebuild from device queries. */
    private data class Derived(
        val neverBlock: Set<String>,
        val launchable: Set<String>,
        val lifeline: Lifeline,
        /** When these were computed. */
        val computedAtMs: Long,
        /** Home launchers plus resolved protected packages — null when no home launcher resolved. */
        val hideFloor: Set<String>? = null,
        val inCallUi: Set<String> = emptySet(),
        val permissionPrompts: Set<String> = emptySet(),
        val emergencyDialers: Set<String> = emptySet(),
        /** Installed browsers, checked against the site rule in [build]. */
        val browsers: Set<String> = emptySet(),
    )

    /**
     * Runs only from the feed's onSnapshot, so each device query costs one call per mirror change
     * and none per clock refresh.
     */
    private fun computeDerived(nowMs: Long): Derived {
        val neverBlock = computeNeverBlock()
        val launchable = launchablePackages()
        val lifeline = resolveLifeline()
        val inCallUi = ChildProtectedPackages.inCallUi(context)
        val permissionPrompts = ChildProtectedPackages.permissionPrompts(context)
        val emergency = ChildProtectedPackages.emergencyDialers(context)
        // The hide floor only exists once home launchers resolved; an empty answer leaves it null.
        val floor = ChildProtectedPackages.homeLaunchers(context).takeIf { it.isNotEmpty() }
            ?.let { it + ChildProtectedPackages.resolve(context) }
        val browsers = ChildBrowsers.installed(context)
        return Derived(neverBlock, launchable, lifeline, nowMs, floor, inCallUi, permissionPrompts, emergency, browsers)
    }

    private fun resolveLifeline(): Lifeline = try {
        // Failing here is caught, so one broken resolve does not drop the whole rebuild.
        lifelineResolver.resolve()
    } catch (

        // A failed resolve falls back to an empty lifeline and the rebuild goes on.
        e: Exception,

    ) {

        Log.e(TAG, "Could not resolve the lifeline - a locked phone would have no doors", e)
        // With an empty lifeline, phoneApp() returns null and no lifeline packages are kept or
        // allowed.
        Lifeline()

    }

    @Volatile private var derived: Derived = Derived(emptySet(), emptySet(), Lifeline(), 0L)

    private fun computeNeverBlock(): Set<String> {
        val unsuspendable = UnsuspendablePackages.current()
        // A null input method is passed on, so the rest of the never-block set is still computed.
        val currentIme = try {
            deviceOwner.currentImePackage()
        } catch (e: Exception) {
            // Only the input method drops out; the rest of the set is still computed.
            Log.d(TAG, "Current input method unavailable", e)
            null
        }
        return NeverBlockPackages.compute(
            unsuspendable = unsuspendable,
            currentIme = currentIme,
            selfPackage = context.packageName,
            protectedPackages = EngineHooks.protectedPackages,
        )
    }

    companion object {
        private const val TAG = "ChildSnapshot"
        // The retired link-gate latch file, deleted on start.
        private const val RETIRED_LINK_GATE_PREFS = "child_link_gate"
        // The strict-hold session's stable id.
        private const val STRICT_CLIENT_ID = "server_strict_lock"
    }

    /** Delete the retired link-gate latch; a failure is only logged. */
    private fun retireLinkGateLatch() {
        try {
            // The delete targets device-protected storage, which is where the latch file was kept.
            context.deviceProtected()
                .deleteSharedPreferences(RETIRED_LINK_GATE_PREFS)
        } catch (e: Exception) {
            Log.w(TAG, "Could not delete the retired link gate latch", e)
        }
    }

    /**
     * Waits until [row] has been published through [folded], or until [timeoutMs] passes.
     */
    suspend fun awaitFolded(row: ChildPolicyEntity, timeoutMs: Long): Boolean = awaitPublished(foldedPolicy, row, timeoutMs)
}

/**
 * Suspends until [published] holds [target] — waiting on the [StateFlow]
 * itself (`first { … }`) — or [timeoutMs] elapses (returns `false`).
 */
suspend fun <T> awaitPublished(published: StateFlow<T>, target: T, timeoutMs: Long): Boolean =
    withTimeoutOrNull(timeoutMs) {
        // A StateFlow replays its current value, so an already-published target returns true at
        // once.
        published.first { it == target }
        true
    } ?: false
