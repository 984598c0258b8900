/*
 * Runs a foreground service that enforces blocking through three self-rescheduling loops. A fast
 * loop (about 300 ms) on the check thread reads the foreground app from the usage-event journal,
 * syncs the kiosk and notification, and suspends and sends home any app the policy decider blocks.
 * A slow loop (about 3 s) and a Private DNS loop (about 500 ms) share the scan thread; the slow
 * loop picks a pass kind and runs full, hold, lifted or teardown enforcement. The package sets,
 * launcher and usage-access flag are written on the scan thread and read on the check thread
 * through volatile fields, while foreground promotion always runs on the main handler. onCreate
 * must build both handlers before onStartCommand posts the loops, and onDestroy restarts the
 * service unless a teardown is in progress.
 */
package com.obtalio.core.engine.service

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.obtalio.core.data.locale.AppLocales
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.LiftFloor
import com.obtalio.core.engine.R
import com.obtalio.core.engine.dns.PrivateDnsObserver
import com.obtalio.core.engine.dns.PrivateDnsRecovery
import com.obtalio.core.engine.limit.UsageLedger
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.permission.RestrictedSettings
import com.obtalio.core.engine.permission.UsageAccess
import com.obtalio.core.engine.policy.BrowserPolicyPusher
import com.obtalio.core.engine.policy.ClockGuard
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.policy.MandatoryState
import com.obtalio.core.engine.policy.NeverBlockPackages
import com.obtalio.core.engine.policy.ProtectionLift
import com.obtalio.core.engine.policy.SuspensionPass
import com.obtalio.core.engine.policy.UnsuspendablePackages
import com.obtalio.core.engine.policy.VpnCapabilityDecider
import com.obtalio.core.engine.policy.VpnCapabilityScanner
import com.obtalio.core.engine.report.BootFacts
import com.obtalio.core.engine.report.BootReport
import com.obtalio.core.engine.report.BootReportTracker
import com.obtalio.core.engine.report.BounceLog
import com.obtalio.core.engine.report.ProcessStart
import com.obtalio.core.engine.report.TamperReporter
import com.obtalio.core.engine.spi.DrawerChange
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.update.AutoUpdateManager

/** Foreground service running the enforcement loops: blocks apps and hardens the device. */
class AppBlockerService : Service() {

    /**
     * Holds state read from outside the instance: the status override for the notification and the
     * foreground types last promoted.
     */
    companion object {
        private const val ANDROID_PACKAGE = "android"
        private const val TAG = "AdultsBlocker"
        /**
         * One id for every startForeground call, so each re-promotion replaces the same ongoing
         * notification instead of adding one.
         */
        private const val NOTIFICATION_ID = 4201

        /** Overrides the foreground notification's title and text when set. */
        @Volatile var status: StatusText? = null

        /** Starts the service in the foreground, but only once the engine is activated. */
        fun start(context: Context) {
            // onStartCommand repeats this check; this one keeps the start intent from being sent
            // at all.
            if (!EngineHooks.activated()) {
                Log.d(TAG, "Not activated - the blocker stays down")
                return
            }
            // startForegroundService can throw, for example when background starts of foreground
            // services are not allowed. The catch keeps the call from throwing, which matters
            // because onDestroy calls start as its last step.
            try {
                context.startForegroundService(Intent(context, AppBlockerService::class.java))
            } catch (e: Exception) {
                Log.e(TAG, "Could not start the blocker", e)
            }
        }

        /** Lowercase fragments of Settings activity class names that are bounced home. */
        private val BOUNCED_SETTINGS_CLASSES = listOf("privatedns")

        /** Notification channels no longer used; deleted when the channel is set up. */
        private val RETIRED_CHANNEL_IDS = listOf("strict_lock", "strict_lock_help")

        /** Foreground-service types last promoted (0 = promoted without types,
         *  -1 = not running). */
        @Volatile var foregroundTypes: Int = -1
            /**
             * Only this class writes it, on the main thread and in onDestroy; other code can read
             * it at any time.
             */
            private set
    }

    /** Title and text for the foreground notification. */
    data class StatusText(val title: String, val text: String)

    /** Last time a blocked Settings screen was bounced, to debounce repeated bounces. */
    @Volatile private var lastSettingsBounceAt = 0L
    /** Foreground types the OS last refused, and when. */
    @Volatile private var refusedTypes = 0

    /**
     * Assigned in onCreate; the receivers, the DNS observer and two of the loops post to it, so
     * none of them may run before onCreate.
     */
    private lateinit var scanHandler: Handler

    /**
     * Nullable so onDestroy can unregister the observer and stop the recovery, then drop both.
     */
    private var privateDnsObserver: PrivateDnsObserver? = null
    private var privateDnsRecovery: PrivateDnsRecovery? = null

    private lateinit var usageStatsManager: UsageStatsManager
    private lateinit var deviceOwnerManager: DeviceOwnerManager
    private lateinit var suspensionPass: SuspensionPass
    private lateinit var browserPolicyPusher: BrowserPolicyPusher
    private lateinit var protectionLift: ProtectionLift
    private lateinit var vpnScanner: VpnCapabilityScanner
    /**
     * Used only to run foreground promotions on the main thread; onDestroy clears its queue so no
     * promotion runs after destruction.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val bootTracker = BootReportTracker(40)

    /** The packages the engine never blocks; see [NeverBlockPackages]. */
    @Volatile private var neverBlock: Set<String> = emptySet()

    /**
     * The order matters: the channel before the first notification, promotion before the slower
     * setup, and the threads before their handlers.
     */
    override fun onCreate() {
        super.onCreate()
        ensureProtectionNotificationChannel()

        // Promotes at once with every location flag false, because a service started with
        // startForegroundService must call startForeground soon. Location types are added later by
        // syncForegroundTypes.
        enterForeground(ForegroundTypes.of(Build.VERSION.SDK_INT,
            reporting = false, due = false,
            permitted = false, enabled = false))

        usageStatsManager = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        deviceOwnerManager = DeviceOwnerManager(applicationContext)
        suspensionPass = SuspensionPass(
            applicationContext, deviceOwnerManager, EngineHooks.policyDecider)
        browserPolicyPusher = BrowserPolicyPusher(applicationContext, deviceOwnerManager)
        // The lift floor comes from the engine config, or NONE when no config is loaded yet, and
        // is turned into keys for the running SDK level.
        protectionLift = ProtectionLift(
            applicationContext,
            deviceOwnerManager,
            browserPolicyPusher,
            (EngineConfigHolder.current()?.liftFloor ?: LiftFloor.NONE)
                .keys(Build.VERSION.SDK_INT),
        )
        vpnScanner = VpnCapabilityScanner(applicationContext)
        // Initialized before any loop runs, because both loops call usedMinutesToday and
        // setForegroundPackage.
        UsageLedger.init(usageStatsManager)

        // Each thread must be started before its looper is read; a HandlerThread that has not been
        // started has no looper to give.
        checkThread.start()
        scanThread.start()
        checkHandler = Handler(checkThread.looper)
        scanHandler = Handler(scanThread.looper)

        // The initial package sets are computed on the scan looper.
        scanHandler.post {
            neverBlock = computeNeverBlock()
            drawerPackages = deviceOwnerManager.launchablePackages()
            resolveActiveLauncher()
            vpnCapable = scanVpnCapablePackages()
        }
        // Given the scan handler, so its work is queued together with the scan loop and the
        // package receiver.
        privateDnsObserver = PrivateDnsObserver(this, deviceOwnerManager, scanHandler)
            .also { observer -> observer.register() }
        privateDnsRecovery = PrivateDnsRecovery(this, deviceOwnerManager)
            .also { recovery -> recovery.start() }

        // Package broadcasts carry a package: data URI, so the filter needs the package scheme to
        // match them at all.
        val packageFilter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REPLACED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addDataScheme("package")
        }
        // API 33 and later take an explicit export flag. On both branches the receiver runs on the
        // scan handler, so its work never overlaps a scan tick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                packageInstallReceiver,
                packageFilter,
                null,
                scanHandler,
                Context.RECEIVER_EXPORTED,
            )
        } else {
            registerReceiver(
                packageInstallReceiver,
                packageFilter,
                null,
                scanHandler,
            )
        }
        val wakeFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        // Screen and clock broadcasts are handled on the check handler; the clock ones are
        // forwarded to the scan looper.
        registerReceiver(wakeReceiver, wakeFilter, null, checkHandler)

        AutoUpdateManager.init(this)
        AutoUpdateManager.startPeriodicCheck()

        Log.d(TAG, "AppBlockerService created")
    }

    /** Default home app, cached across ticks; read and written from several threads. */
    @Volatile private var activeLauncher: String? = null

    /** Resolves the default home app, ignoring our own package and the
     *  system resolver ("android"); keeps the previous value otherwise. */
    private fun resolveActiveLauncher(): String? {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val resolved = deviceOwnerManager.resolvePackage(intent)
        if (resolved != null && resolved != packageName && resolved != ANDROID_PACKAGE) {
            activeLauncher = resolved
        }
        return activeLauncher
    }

    /** Judges a freshly installed or replaced package: VPN-capable ones are
     *  suspended at once, then the package goes through the suspension pass
     *  and the browser policy. */
    private fun judgeInstall(packageName: String) {
        // Rescans every package, not just the new one, and suspends a VPN-capable install at once
        // instead of waiting up to 3 s for the next full tick.
        vpnCapable = scanVpnCapablePackages()
        if (packageName in vpnCapable) {
            deviceOwnerManager.suspendVpnCapablePackages(setOf(packageName))
        }
        // Before the rules are loaded only the VPN step runs; the policy passes need a snapshot.
        if (!EngineHooks.snapshotLoaded()) return
        val snapshot = currentSnapshot()
        val nowMs = EngineHooks.nowMs()
        val resolved = resolveMode(snapshot, nowMs)
        // Applies the suspension rules to this one package, with today's minutes measured in the
        // snapshot's time zone.
        suspensionPass.applyOne(packageName, snapshot, resolved, nowMs) { pkg ->
            UsageLedger.usedMinutesToday(pkg, nowMs, snapshot.modeSettings.timeZoneId)
        }
        browserPolicyPusher.onBrowserInstalled(packageName, snapshot)
    }

    /**
     * Set once in onStartCommand, so repeated start commands do not post a second copy of each
     * loop. Each loop checks it before doing any work.
     */
    @Volatile private var isRunning = false
    private lateinit var checkHandler: Handler
    private val checkThread = HandlerThread("obtalio-check", Process.THREAD_PRIORITY_DEFAULT)
    private val scanThread = HandlerThread("obtalio-scan", Process.THREAD_PRIORITY_BACKGROUND)
    /**
     * This and the next three fields, plus currentForegroundApp, are read and written only inside
     * getForegroundApp while foregroundLock is held.
     */
    private var lastForegroundQueryTime = 0L
    private var lastAggregateQueryAt = 0L
    /**
     * Starts at creation time, so the aggregate fallback cannot fire during the first 30 s even if
     * the journal stays silent.
     */
    private var lastEventSeenAt = System.currentTimeMillis()
    private val foregroundLock = Any()
    /** Whether the usage-event journal has reported anything this lifetime;
     *  until it has, the foreground is presumed resumed. */
    @Volatile private var journalSpoke = false
    private var currentForegroundApp: String? = null

    /**
     * Written under foregroundLock in getForegroundApp but cleared without it in
     * bounceFromBlockedSettings, hence volatile.
     */
    @Volatile private var currentForegroundClass: String? = null
    /**
     * Null until the first full tick. enrich treats only an explicit false as a lost grant.
     */
    @Volatile private var lastUsageAccessGranted: Boolean? = null
    @Volatile private var lastRestricted: Boolean? = null

    @Volatile private var drawerPackages: Set<String> = emptySet()

    @Volatile private var vpnCapable: Set<String> = emptySet()
    /**
     * Counts hold ticks only so the first one logs; it is never reset during this service's
     * lifetime.
     */
    private var holdPasses = 0
    /**
     * Measured on elapsedRealtime, so wall-clock changes do not affect the refusal back-off.
     */
    @Volatile private var refusedAtElapsed = 0L

    /** Set once a boot report with loaded rules has gone out. */
    private var bootReported = false
    /** Set in onDestroy; no foreground promotion happens afterwards. */
    private var destroyed = false

    /** Screen-on and unlock re-assert the kiosk; clock changes are checked on the scan looper. */
    private val wakeReceiver = object : BroadcastReceiver() {
        // The action may be null; a null or unlisted action falls through the when and does
        // nothing.
        override fun onReceive(ctx: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT -> assertKioskNow()
                Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED ->
                    scanHandler.post { checkClock() }
            }
        }
    }

    /** Re-judges installs and refreshes the VPN scan and drawer list on package changes. */
    private val packageInstallReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            // For a package: URI the scheme-specific part is the package name.
            val pkg = intent.data?.schemeSpecificPart
            // Nothing is judged while a teardown is in progress.
            if (EngineHooks.teardown.inProgress()) return

            // A package update sends REMOVED with EXTRA_REPLACING, then ADDED and REPLACED. The
            // removal half is ignored, and the later broadcasts re-judge the package and refresh
            // the drawer.
            if (pkg != null && (action == Intent.ACTION_PACKAGE_ADDED
                    || action == Intent.ACTION_PACKAGE_REPLACED)) {
                vpnScanner.forget(pkg)
                if (EngineHooks.enforcing()) judgeInstall(pkg)
            } else if (action == Intent.ACTION_PACKAGE_REMOVED &&
                intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return
            }

            // For plain removals this drops the scan result of the package that left, so the next
            // VPN scan does not reuse it.
            pkg?.let { vpnScanner.forget(it) } // uninstalls must re-evaluate too
            // Refreshed on every change handled here, so the fast loop's drawer filter follows
            // installs and uninstalls.
            drawerPackages = deviceOwnerManager.launchablePackages()
            val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
            // DrawerChange decides from the action and the replacing flag whether listeners need
            // to hear about it.
            if (DrawerChange.changesDrawer(action, replacing)) {
                EngineHooks.notifyDrawerChanged()
            }
        }
    }

    /** Fast loop: foreground-app check, ~300ms. */
    private val checkRunnable = object : Runnable {
        // The next run is queued only after the work, so the actual period is 300 ms plus the time
        // checkForegroundApp takes.
        override fun run() {
            if (!isRunning) return
            checkForegroundApp()
            checkHandler.postDelayed(this, 300)
        }
    }

    /** Slow loop: foreground types and the enforcement tick, ~3s. */
    private val scanRunnable = object : Runnable {
        // Shares the scan looper with the DNS loop, so a long enforcement tick pushes back the
        // next DNS check.
        override fun run() {
            if (!isRunning) return
            syncForegroundTypes()
            runEnforcementTick()
            scanHandler.postDelayed(this, 3000)
        }
    }

    /** Private DNS pin and HTTP proxy check, ~500ms. */
    private val dnsRunnable = object : Runnable {
        override fun run() {
            if (!isRunning) return
            try {
                // The Unit branch is a no-op: during teardown nothing is pinned or reported, but
                // the loop keeps rescheduling.
                if (EngineHooks.teardown.inProgress()) Unit
                else if (EngineHooks.enforcing()) {
                    deviceOwnerManager.ensurePrivateDnsHostPinned()
                    deviceOwnerManager.reportHttpProxyIfSet()
                }
            } catch (e: Exception) { Log.e(TAG, "Error checking the Private DNS", e) }
            // Rescheduled even after an exception, so a single failure does not stop the check.
            scanHandler.postDelayed(this, 500)
        }
    }

    /** Wraps the base context so the service resolves the app's chosen language. */
    override fun attachBaseContext(base: Context) {
        // Resources read through the service context then use the app's chosen language, such as
        // the channel name in ensureProtectionNotificationChannel.
        super.attachBaseContext(AppLocales.wrap(base))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!EngineHooks.activated()) {
            Log.d(TAG, "Started before activation - standing down")
            stopSelf()
            return START_NOT_STICKY
        }
        // Both watchdogs are rescheduled on every start command, including those that find the
        // loops already running.
        ServiceWatchdog.schedule(this)
        WatchdogAlarm.schedule(this)
        if (!isRunning) {
            isRunning = true
            checkHandler.post(checkRunnable)
            scanHandler.post(scanRunnable)
            scanHandler.post(dnsRunnable)
            // Asserts the kiosk once at start instead of waiting for a screen-on or unlock
            // broadcast.
            checkHandler.post { assertKioskNow() }
            Log.d(TAG, "Enforcement started")
        }
        // START_STICKY asks the system to recreate the service after it kills the process.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * isRunning and destroyed are cleared first, so a loop body already running will not
     * reschedule itself and a queued promotion will not re-enter the foreground.
     */
    override fun onDestroy() {
        isRunning = false
        destroyed = true
        mainHandler.removeCallbacksAndMessages(null)
        // The service is no longer in the foreground.
        foregroundTypes = -1
        // Removes loop messages queued on both threads; quitSafely below still lets work that is
        // already due finish before each thread stops.
        checkHandler.removeCallbacksAndMessages(null)
        scanHandler.removeCallbacksAndMessages(null)
        AutoUpdateManager.stopPeriodicCheck()
        try {
            unregisterReceiver(packageInstallReceiver)
        } catch (e: Exception) {
            // unregisterReceiver throws when the receiver is not registered, and that case is only
            // logged.
            Log.d(TAG, "Package receiver already unregistered")
        }
        try {
            unregisterReceiver(wakeReceiver)
        } catch (e: Exception) {
            Log.d(TAG, "Wake receiver already unregistered")
        }
        privateDnsObserver?.unregister()
        privateDnsObserver = null
        privateDnsRecovery?.stop()
        privateDnsRecovery = null
        checkThread.quitSafely()
        scanThread.quitSafely()
        super.onDestroy()

        // Restart unless the engine is being torn down.
        if (!EngineHooks.teardown.inProgress()) {
            // Calls startForegroundService again, which is still gated on activation, so a
            // deactivated engine is not restarted.
            start(this)
        }
    }

    /** Fast loop body: tracks the foreground app, syncs the kiosk and the
     *  notification, and sends a blocked app home after suspending it. */
    private fun checkForegroundApp() {
        // Runs on the check thread about every 300 ms; any exception is logged and the next tick
        // still comes.
        try {
            if (EngineHooks.teardown.inProgress()) return
            // When not enforcing, the ledger is still fed and the kiosk is synced with NONE and no
            // foreground package.
            if (!EngineHooks.enforcing()) {
                UsageLedger.setForegroundPackage(getForegroundApp())
                syncNotificationText(Resolved.NONE)
                EngineHooks.kiosk?.sync(
                    desired = Resolved.NONE,
                    foregroundPackage = null,
                    screenInteractive = isScreenInteractive(),
                    underKeyguard = isKeyguardLocked(),
                )
                return
            }

            // A bounce ends the tick before the kiosk sync and the policy check.
            if (bounceFromBlockedSettings()) return
            // Only snapshotLoaded varies here, because teardown and non-enforcing have already
            // returned; without loaded rules only the ledger is updated.
            val pass = EnforcementPass.kind(tearingDown = false, deviceOwner = true,
                enforcing = true, snapshotLoaded = EngineHooks.snapshotLoaded())
            if (!pass.judgesForeground) {
                UsageLedger.setForegroundPackage(getForegroundApp())
                return
            }

            val enforcement = currentSnapshot()
            val now = EngineHooks.nowMs()
            val regime = resolveMode(enforcement, now)
            syncNotificationText(regime)
            val foregroundPkg = getForegroundApp()
            UsageLedger.setForegroundPackage(foregroundPkg)
            EngineHooks.kiosk?.sync(
                desired = regime,
                foregroundPackage = foregroundPkg,
                screenInteractive = isScreenInteractive(),
                underKeyguard = isKeyguardLocked(),
                foregroundResumed = isForegroundResumed(),
            )

            // The service's own package is never judged.
            if (foregroundPkg == null || foregroundPkg == packageName) return

            // An empty drawer list fails open to evaluation rather than
            // skipping every package.
            if (drawerPackages.isNotEmpty() && foregroundPkg !in drawerPackages) return

            // Suspension needs Device Owner; without it the decision is not even computed.
            if (deviceOwnerManager.isDeviceOwner()) {
                val decision = EngineHooks.policyDecider.decide(
                    pkg = foregroundPkg,
                    snapshot = enforcement,
                    mode = regime,
                    nowMs = now,
                    selfPackage = packageName,
                    usedMinutesToday = { pkg ->
                        UsageLedger.usedMinutesToday(pkg, now, enforcement.modeSettings.timeZoneId)
                    },
                )
                if (!decision.blocked) {
                    BounceLog.onAllowed(foregroundPkg)
                    return
                }
                // When BounceLog returns false for a blocked package, this tick neither suspends
                // it nor sends the user home.
                if (!BounceLog.onBlocked(foregroundPkg, now)) return

                Log.d(TAG, "Blocking $foregroundPkg ($decision)")
                // Suspends before going home, so the blocked app cannot simply be reopened from
                // the launcher.
                deviceOwnerManager.suspendNow(foregroundPkg)
                goHome()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking the foreground app", e)
        }
    }

    /** Sends the user home when a blocked Settings screen is in front (Device
     *  Owner only, debounced to 1.2s). Returns whether such a screen was found. */
    private fun bounceFromBlockedSettings(): Boolean {
        // The match ignores case, so any resumed class whose name contains "privatedns" in any mix
        // of case is bounced.
        val cls = currentForegroundClass ?: return false
        val lowered = cls.lowercase()
        if (BOUNCED_SETTINGS_CLASSES.none { lowered.contains(it) }) return false
        if (!deviceOwnerManager.isDeviceOwner()) return false

        val now = System.currentTimeMillis()
        // Example: after a bounce at 10,000 ms, a tick at 10,900 returns true without acting (900
        // < 1200), and a tick at 11,300 bounces again. A debounced true still skips the rest of
        // the fast tick.
        if (now - lastSettingsBounceAt < 1200L) return true
        lastSettingsBounceAt = now
        Log.w(TAG, "Blocked settings screen in the foreground ($lowered) - going home")
        // Cleared so later ticks do not keep matching the screen that was just left; a new resumed
        // event sets it again.
        currentForegroundClass = null
        goHome()
        return true
    }

    /** Asks the kiosk to re-assert itself now. */
    private fun assertKioskNow() {
        try {
            if (!EngineHooks.teardown.inProgress()) EngineHooks.kiosk?.assertNow()
        } catch (e: Exception) { Log.e(TAG, "Could not assert the kiosk", e) }
    }

    /**
     * Runs on the scan looper after a time or time-zone broadcast, and only while enforcing
     * outside a teardown.
     */
    private fun checkClock() {
        try {
            if (EngineHooks.teardown.inProgress() || !EngineHooks.enforcing()) return
            ClockGuard.check(this, EngineHooks.nowMs())
        } catch (e: Exception) {
            Log.e(TAG, "Clock check failed", e)
        }
    }

    /**
     * Used by the fast loop and judgeInstall; the full tick calls enrich itself after refreshing
     * the local sets.
     */
    private fun currentSnapshot(): EnforcementSnapshot = enrich(EngineHooks.snapshot())

    /** Adds the locally computed never-block and VPN-capable sets, the active
     *  launcher, and a lost usage-access grant to the snapshot. */
    private fun enrich(snapshot: EnforcementSnapshot): EnforcementSnapshot {
        // Each volatile field is read once into a local, so a concurrent write from the scan
        // thread cannot mix old and new values within one call.
        val neverBlock = this.neverBlock
        val vpnCapable = this.vpnCapable
        val activeLauncher = this.activeLauncher
        val usageAccessLost = lastUsageAccessGranted == false
        // When there is nothing to add, the same snapshot instance is returned without a copy.
        if (neverBlock.isEmpty() && vpnCapable.isEmpty() && activeLauncher == null && !usageAccessLost) {
            return snapshot
        }
        // The sets are unions with what the snapshot already holds; the local launcher wins when
        // known; usage counts as measured only if the snapshot says so and the grant was not lost.
        return snapshot.copy(
            vpnCapable = snapshot.vpnCapable + vpnCapable,
            neverBlock = snapshot.neverBlock + neverBlock,
            activeLauncher = activeLauncher ?: snapshot.activeLauncher,
            usageMeasured = snapshot.usageMeasured && !usageAccessLost,
        )
    }

    private fun computeNeverBlock(): Set<String> = NeverBlockPackages.compute(
        UnsuspendablePackages.current(),
        deviceOwnerManager.currentImePackage(),
        packageName,
        EngineHooks.protectedPackages,
    )

    /** Packages to suspend for VPN capability; keeps the previous set when the scan fails. */
    private fun scanVpnCapablePackages(): Set<String> {
        // On success the decider's toSuspend set is returned; packages it leaves unsuspended are
        // only logged.
        return try {
            val decision = VpnCapabilityDecider.decide(
                vpnScanner.scan(),
                vpnScanner.installedNetworkBypassApps() + vpnScanner.installedOwnResolverBrowsers(),
                VpnCapabilityScanner.SUSPENSION_BREAKS_THE_PHONE,
                packageName,
            )
            if (decision.notSuspended.isNotEmpty()) {
                Log.w(TAG, "VPN-capable but not suspendable: ${decision.notSuspended.joinToString()}" +
                    " (DISALLOW_CONFIG_VPN is what holds these)")
            }
            decision.toSuspend
        } catch (e: Exception) {
            Log.e(TAG, "VPN capability scan failed - keeping the previous set", e)
            // Reads the field, so a failed scan returns the set from the last successful scan, or
            // the empty set before the first one.
            vpnCapable
        }
    }

    /**
     * Any failure resolves to NONE, which the rest of the code treats as an unlocked device.
     */
    private fun resolveMode(snapshot: EnforcementSnapshot, nowMs: Long): Resolved {
        return try {
            EngineHooks.modes.resolve(snapshot, nowMs)
        } catch (e: Exception) {
            Log.e(TAG, "Mode resolution failed - treating the device as unlocked", e)
            Resolved.NONE
        }
    }

    /** Slow loop body: runs the pass kind [EnforcementPass] picks. */
    private fun runEnforcementTick() {
        // During teardown the Device Owner argument short-circuits to true without querying the
        // manager.
        val torn = EngineHooks.teardown.inProgress()
        val kind = EnforcementPass.kind(
            tearingDown = torn,
            deviceOwner = torn || deviceOwnerManager.isDeviceOwner(),
            enforcing = EngineHooks.enforcing(),
            snapshotLoaded = EngineHooks.snapshotLoaded(),
        )
        when (kind) {
            // A teardown pass only runs the tick hooks; a failing hook is logged through the
            // callback.
            PassKind.TEARDOWN -> EngineHooks.runTicks(EngineHooks.nowMs()) { e ->
                Log.e(TAG, "Teardown resume failed", e)
            }
            PassKind.IDLE -> Unit
            PassKind.LIFTED -> runLiftedTick()
            PassKind.HOLD -> runHoldTick()
            // The mode is resolved and the baseline applied from the raw snapshot; hardening,
            // suspension and policies use the enriched one, built after the sets are refreshed
            // below.
            PassKind.FULL -> try {
                protectionLift.onEnforcing()
                val snapshot = EngineHooks.snapshot()
                val nowMs = EngineHooks.nowMs()
                val resolved = resolveMode(snapshot, nowMs)
                val timeZoneId = snapshot.modeSettings.timeZoneId
                val usedMinutes: (String) -> Int = { pkg ->
                    UsageLedger.usedMinutesToday(pkg, nowMs, timeZoneId)
                }
                // Refreshes the drawer, never-block set, launcher and VPN set on every full tick,
                // so enrich and the fast loop see current values.
                drawerPackages = deviceOwnerManager.launchablePackages()
                neverBlock = computeNeverBlock()
                resolveActiveLauncher()
                vpnCapable = scanVpnCapablePackages()
                val enriched = enrich(snapshot)
                deviceOwnerManager.ensureBaselineApplied(resolved.active)
                ClockGuard.check(this, nowMs)
                EngineHooks.runTicks(nowMs) { e -> Log.e(TAG, "An enforcement tick hook failed", e) }
                deviceOwnerManager.applyHardeningRestrictions(
                    enriched.hardening,
                    EngineHooks.adbLock.graceElapsed(),
                    EngineHooks.adbLock.applied(),
                    MandatoryState.anyActive(enriched, nowMs),
                )
                deviceOwnerManager.blockUnknownSources(enriched.hardening.lockUnknownSources)
                // Until a boot report with loaded rules has been sent, each full tick counts what
                // it releases and reports; reportBoot sets bootReported once such a report goes
                // out.
                val firstReport = !bootReported
                // Counted before the pass so the boot report shows what it releases.
                val released = if (firstReport) countSuspendedAllowed(enriched, resolved, nowMs, usedMinutes) else 0
                suspensionPass.run(enriched, resolved, nowMs, usedMinutes)
                if (firstReport) {
                    reportBoot(true, enriched.rules.size, released, countHidden(enriched))
                }
                browserPolicyPusher.push(enriched)
                deviceOwnerManager.ensurePrivateDnsEnforced()
                // VPN is either allowed outright or blocked together with suspension of the
                // freshly scanned VPN-capable set.
                if (enriched.vpnAllowed) {
                    deviceOwnerManager.allowVpn()
                } else {
                    deviceOwnerManager.ensureVpnBlocked(vpnCapable)
                }
                deviceOwnerManager.protectFromUserControl()
                // The grant and restricted-settings checks run last, so enrich reads the
                // usage-access flag this tick set only on the next tick.
                checkUsageAccess()
                checkRestrictedSettings()
            } catch (e: Exception) {
                Log.e(TAG, "Enforcement tick failed", e)
            }
        }
    }

    /** Rules not loaded yet: keeps what is applied and releases nothing. */
    private fun runHoldTick() {
        // Hold keeps the VPN, Private DNS and user-control protections in place while releasing
        // nothing.
        try {
            if (++holdPasses == 1) {
                Log.w(TAG, "Rules not loaded yet - holding what is applied, releasing nothing")
            }
            vpnCapable = scanVpnCapablePackages()
            deviceOwnerManager.ensurePrivateDnsEnforced()
            deviceOwnerManager.ensureVpnBlocked(vpnCapable)
            deviceOwnerManager.protectFromUserControl()
            // Reports a hold pass with no rules; the tracker decides whether a report comes out.
            reportBoot(false, 0, 0)
        } catch (e: Exception) {
            Log.e(TAG, "Hold tick failed", e)
        }
    }

    /** Drawer packages that are suspended now but allowed by the policy. */
    private fun countSuspendedAllowed(
        snapshot: EnforcementSnapshot,
        mode: Resolved,
        nowMs: Long,
        usedMinutes: (String) -> Int,
    ): Int {
        // Example: three drawer packages besides our own, two allowed by the policy, and one of
        // those two suspended gives 1. The decision is computed before the suspension check
        // because of the short-circuiting &&.
        return try {
            drawerPackages.count { pkg ->
                pkg != packageName &&
                    !EngineHooks.policyDecider.decide(pkg, snapshot, mode, nowMs, packageName, usedMinutes).blocked &&
                    deviceOwnerManager.isPackageSuspended(pkg)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not count what the first pass releases", e)
            0
        }
    }

    /** Installed packages due to be hidden, and how many of them are hidden. */
    private fun countHidden(snapshot: EnforcementSnapshot): Pair<Int, Int>? {
        // Returns 0 to 0 when hiding is off, and null when counting fails, which reaches BootFacts
        // as null for both counts.
        return try {
            if (!snapshot.hardening.hideBlockedApps) return 0 to 0
            val installed = deviceOwnerManager.allInstalledPackages().toSet()
            val targets = snapshot.hiddenNow(EngineHooks.nowMs()).filter { it in installed }
            targets.size to targets.count { deviceOwnerManager.isApplicationHidden(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Could not count the hidden packages", e)
            null
        }
    }

    /**
     * When the tracker returns null for this pass, nothing is logged or reported. Only a report
     * with loaded rules sets bootReported, so hold reports do not stop the later full one.
     */
    private fun reportBoot(loaded: Boolean, rules: Int, released: Int, hide: Pair<Int, Int>? = null) {
        try {
            val report = bootTracker.onPass(loaded) ?: return
            if (report.rulesLoaded) bootReported = true
            // Both the elapsed time since boot and the time since process start are taken from one
            // reading.
            val elapsed = SystemClock.elapsedRealtime()
            val detail = BootReport.detail(
                BootFacts(
                    ProcessStart.kind(this),
                    elapsed,
                    elapsed - ProcessStart.startedAtElapsed,
                    report.rulesLoaded,
                    report.holdPasses,
                    rules,
                    released,
                    hide?.first,
                    hide?.second,
                )
            )
            Log.w(TAG, "Boot enforcement: $detail")
            TamperReporter.reportTransition("boot_enforcement", detail = detail)
        } catch (e: Exception) {
            Log.e(TAG, "Could not report the boot", e)
        }
    }

    /** Protection lifted: no baseline, unlocked date/time, still protected from user control. */
    private fun runLiftedTick() {
        // Runs the tick hooks while lifted as well, with the baseline off and date/time unlocked.
        try {
            val nowMs = EngineHooks.nowMs()
            deviceOwnerManager.ensureBaselineApplied(false)
            EngineHooks.runTicks(nowMs) { e -> Log.e(TAG, "A tick hook failed while lifted", e) }
            if (protectionLift.runLiftedPass()) {
                // Clearing the posted state makes the next syncNotificationText differ and re-post
                // the banner.
                postedEnforcing = null
            }
            deviceOwnerManager.setDateTimeLocked(false)
            deviceOwnerManager.protectFromUserControl()
        } catch (e: Exception) {
            Log.e(TAG, "Lifted tick failed", e)
        }
    }

    /** Logs and reports changes of the usage-access grant. */
    private fun checkUsageAccess() {
        // The first check always differs from the initial null, so the first result is logged and
        // reported; a first grant reports usage_access_restored.
        val granted = UsageAccess.isGranted(this)
        if (granted == lastUsageAccessGranted) return
        lastUsageAccessGranted = granted
        if (granted) {
            Log.d(TAG, "Usage access granted - blocking and limits are live")
        } else {
            Log.e(TAG, "Usage access MISSING - blocking and limits are INACTIVE")
        }
        TamperReporter.reportTransition(if (granted) "usage_access_restored" else "usage_access_lost")
    }

    /** Logs changes of the restricted-settings state and reports when it turns on. */
    private fun checkRestrictedSettings() {
        // The first check always records a state; a first false only logs, and only a switch to
        // restricted is reported.
        val restricted = RestrictedSettings.isRestricted(this)
        if (restricted == lastRestricted) return
        lastRestricted = restricted
        if (!restricted) {
            Log.d(TAG, "Restricted settings cleared")
            return
        }
        Log.e(TAG, "RESTRICTED SETTINGS active - special access cannot be granted")
        TamperReporter.report("restricted_settings_armed")
    }

    /** Foreground package from the usage-event journal; falls back to the
     *  aggregate stats after 30s without events. */
    private fun getForegroundApp(): String? = synchronized(foregroundLock) {
        val now = System.currentTimeMillis()
        val since = if (lastForegroundQueryTime == 0L) {
            now - 5000L
        } else {
            minOf(lastForegroundQueryTime, now - 2000L)
        }
        try {
            // Open-ended window (ten years ahead); events more than a minute in the future are skipped.
            val events = usageStatsManager.queryEvents(since, now + 315360000000L)
            val event = UsageEvents.Event()
            while (events.hasNextEvent()) {
                events.getNextEvent(event)
                if (event.timeStamp > now + 60000L) continue
                // Records the query time, not the event time, as the moment the journal last
                // produced an event.
                lastEventSeenAt = now
                journalSpoke = true
                when (event.eventType) {
                    UsageEvents.Event.ACTIVITY_RESUMED -> {
                        currentForegroundApp = event.packageName
                        currentForegroundClass = event.className
                    }
                    // Pausing or stopping clears only the matching class; the foreground package
                    // stays as last resumed.
                    UsageEvents.Event.ACTIVITY_PAUSED, UsageEvents.Event.ACTIVITY_STOPPED ->
                        if (currentForegroundClass == event.className) currentForegroundClass = null
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "queryEvents failed", e)
        }
        // Example: with the last event at t and now at t + 31 s, the fallback runs, at most once
        // per second.
        if (now - lastEventSeenAt > 30000L && now - lastAggregateQueryAt >= 1000L) {
            lastAggregateQueryAt = now
            // A null aggregate result leaves the previous foreground package in place.
            aggregateForegroundApp(now)?.let { currentForegroundApp = it }
        }
        lastForegroundQueryTime = now
        // Returns the cached package even when this window had no events.
        currentForegroundApp
    }

    /** Most recently used package of the last two days, ignoring timestamps
     *  more than a minute in the future. */
    private fun aggregateForegroundApp(now: Long): String? {
        return try {
            usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, now - 172800000L, now + 315360000000L)
                ?.maxByOrNull { it.lastTimeUsed }
                ?.takeIf { it.lastTimeUsed > 0L && it.lastTimeUsed <= now + 60000L }
                ?.packageName
        } catch (e: Exception) {
            Log.e(TAG, "Aggregate foreground fallback failed", e)
            null
        }
    }

    /**
     * Reads as resumed until the journal has produced an event this lifetime, and afterwards while
     * a resumed class is known.
     */
    private fun isForegroundResumed(): Boolean = currentForegroundClass != null || !journalSpoke

    /**
     * Reads as not interactive when the power state cannot be read, while the keyguard reads as
     * locked in that case.
     */
    private fun isScreenInteractive(): Boolean {
        return try {
            (getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
        } catch (e: Exception) {
            false
        }
    }

    /** Reads as locked when the state cannot be read. */
    private fun isKeyguardLocked(): Boolean {
        return try {
            (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read the keyguard state", e)
            true
        }
    }

    /**
     * Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
     */
    private fun goHome() {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Could not go home", e)
        }
    }

    /**
     * The last inputs posted to the banner; syncNotificationText compares against them to skip
     * unchanged posts.
     */
    @Volatile private var postedStatus: StatusText? = null
    @Volatile private var postedKiosk: Boolean = false
    /** Last posted enforcement state, so the banner follows it. */
    @Volatile private var postedEnforcing: Boolean? = null
    /** Last posted locale tag, so a change of app language swaps the live banner too. */
    @Volatile private var postedLanguage: String? = null

    /** Re-posts the foreground notification when its inputs changed. */
    private fun syncNotificationText(mode: Resolved) {
        // Called on every fast tick but re-posts only when the status, kiosk state, enforcement or
        // language changed; the types are computed here and the promotion runs on the main thread.
        val status = AppBlockerService.status
        val enforcing = EngineHooks.enforcing()
        val language = AppLocales.active
        if (status == postedStatus && mode.active == postedKiosk &&
            enforcing == postedEnforcing && language == postedLanguage) {
            return
        }
        postedStatus = status
        postedKiosk = mode.active
        postedEnforcing = enforcing
        postedLanguage = language
        val types = wantedForegroundTypes()
        mainHandler.post { enterForeground(types) }
    }

    /** Re-promotes with the wanted types when location reporting needs it (API 34+). */
    private fun syncForegroundTypes() {
        // Only on API 34 and later with location reporting configured; otherwise the types set at
        // the last promotion stay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        if (EngineConfigHolder.current()?.locationReporting != true) return
        try {
            val wanted = wantedForegroundTypes()
            // The time since the last refusal is passed so ForegroundTypes can hold off retrying a
            // refused mask.
            if (ForegroundTypes.needsRepromote(wanted, foregroundTypes, refusedTypes,
                    SystemClock.elapsedRealtime() - refusedAtElapsed)) {
                mainHandler.post { enterForeground(wanted) }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not sync the foreground types", e)
        }
    }

    /** The foreground-service type mask wanted for the current location state. */
    private fun wantedForegroundTypes(): Int {
        // Every later flag is gated on the one before it, so when no fix is due the location
        // permission and setting are never queried.
        val config = EngineConfigHolder.current()
        val wanted = config?.locationReporting == true
        val fixDue = wanted && EngineHooks.locationDue()
        return ForegroundTypes.of(
            sdk = Build.VERSION.SDK_INT,
            reporting = wanted,
            due = fixDue,
            permitted = fixDue && LocationAccess.anyGranted(this),
            enabled = fixDue && LocationAccess.enabled(this),
        )
    }

    /**
     * Before API 34 startForeground takes no types, so 0 is recorded as promoted without types.
     */
    private fun enterForeground(types: Int) {
        if (destroyed) return
        try {
            val notification = buildNotification()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                promote(notification, types)
            } else {
                startForeground(NOTIFICATION_ID, notification)
                foregroundTypes = 0
            }
        } catch (e: Exception) {
            Log.e(TAG, "Foreground promotion failed", e)
        }
    }

    /** Promotes with [types]; when refused, falls back to systemExempted alone. */
    private fun promote(notification: Notification, types: Int) {
        // Success clears the refusal. A refusal records the refused mask and time, then promotes
        // with systemExempted alone; if that mask itself is refused, the exception reaches
        // enterForeground, which logs it.
        try {
            startForeground(NOTIFICATION_ID, notification, types)
            foregroundTypes = types
            refusedTypes = 0
        } catch (e: Exception) {
            if (types == ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED)
                throw e // the fallback itself was refused
            Log.w(TAG, "Foreground types $types refused - staying systemExempted", e)
            refusedTypes = types
            refusedAtElapsed = SystemClock.elapsedRealtime()
            startForeground(NOTIFICATION_ID, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED)
            foregroundTypes = ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED
        }
    }

    /**
     * The status override replaces title and text separately; without a text, the text follows the
     * enforcement state, in the language AppLocales selects.
     */
    private fun buildNotification(): Notification {
        val status = AppBlockerService.status
        val localized = AppLocales.wrap(this)
        val text = status?.text ?: if (!EngineHooks.enforcing()) {
            localized.getString(R.string.protection_notif_off)
        } else {
            localized.getString(R.string.protection_notif)
        }
        // Uses the channel id created in ensureProtectionNotificationChannel.
        val builder = Notification.Builder(this, "protection")
            .setSmallIcon(R.drawable.ic_engine_notification)
        val title = status?.title ?: localized.getString(R.string.app_name)
        return builder.setContentTitle(title).setContentText(text).setOngoing(true).build()
    }

    /**
     * Called before the first promotion; creating a channel whose id already exists does not
     * create a second channel.
     */
    private fun ensureProtectionNotificationChannel() {
        try {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                "protection", getString(R.string.protection_channel), NotificationManager.IMPORTANCE_MIN)
            channel.setShowBadge(false)
            manager.createNotificationChannel(channel)
            for (id in RETIRED_CHANNEL_IDS) {
                manager.deleteNotificationChannel(id)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create the protection notification channel", e)
        }
    }

}
