package com.obtalio.core.engine.policy

import android.Manifest
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.os.UserManager
import android.provider.Settings
import android.util.Log
import android.webkit.WebView

import com.obtalio.core.data.deviceProtected
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.dns.DnsFallbackState
import com.obtalio.core.engine.dns.PrivateDnsHosts
import com.obtalio.core.engine.dns.PrivateDnsPin
import com.obtalio.core.engine.report.DeviceEvents
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.time.ClockLock

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The device-policy layer: every Device Owner call the engine makes goes through here.
 */
@Singleton
class DeviceOwnerManager @Inject constructor(
    @ApplicationContext private val context: Context
) : LiftDevice {

    /**
     * Per instance, and the class is a singleton, so it holds once per process.
     */
    private var didReleaseNonDrawer = false

    @Volatile private var globalReadFailureLogged = false

    private val devicePolicyManager: DevicePolicyManager by lazy {
        context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    }

    private val clockLock: ClockLock by lazy {
        ClockLock(context.applicationContext, devicePolicyManager, admin())
    }

    /** The bound admin, as the host declared it. Empty means the integration is broken. */
    private val adminComponent: ComponentName by lazy {
        // Resolved once, on first use. A config installed later in the process is not seen by this
        // instance.
        val bound = EngineConfigHolder.current()?.adminReceiverClass.orEmpty()
        if (bound.isBlank()) {
            Log.e(TAG, "EngineConfig carries no adminReceiverClass - every DPM call will fail")
        }
        ComponentName(context.applicationContext.packageName, bound)
    }

    /** Stamps and debounce timestamps, kept in device-protected storage. */
    private val migrationPrefs: SharedPreferences by lazy {
        // Device-protected storage, so the stamps can be read before the first unlock, as
        // ensurePrivateDnsAtDirectBoot needs.
        context.deviceProtected().getSharedPreferences("obtalio_do_migrations", Context.MODE_PRIVATE)
    }

    /** Checks if the app is Device Owner. */
    override fun isDeviceOwner(): Boolean {
        return try {
            // Any failure reads as not Device Owner, which turns every gated method into a no-op.
            devicePolicyManager.isDeviceOwnerApp(context.packageName)
        } catch (e: Exception) {
            Log.e(TAG, "Error checking device owner status", e)
            false
        }
    }

    /** Whether our admin component is active. */
    fun isDeviceAdmin(): Boolean {
        return try {
            devicePolicyManager.isAdminActive(admin())
        } catch (e: Exception) {
            Log.e(TAG, "Error checking device admin status", e)
            false
        }
    }

    /** Our admin component, as the host declared it. */
    fun admin(): ComponentName = adminComponent

    /**
     * Applies the baseline policy set and stamps it for this build. The preferred
     * Home is cleared only when [clearPreferredHome] is true, and only then is the
     * full baseline stamp written.
     */
    fun applyBasicRestrictions(clearPreferredHome: Boolean = true) {
        if (!isDeviceOwner()) {
            Log.w(TAG, "Not device owner, skipping the baseline")
            return
        }

        Log.d(TAG, "Applying the baseline policy set (clearPreferredHome=$clearPreferredHome)")

        // Read once so both gated steps below see the same tier.
        val enforcing = EngineHooks.enforcing()

        clearStaleRestrictions()
        grantSelfRuntimePermissions()
        setOrganizationIdOnce()
        allowSelfUninstall()
        releaseInstallLocks()
        if (enforcing) {
            // Called with no packages, so only the restriction and the always-on slot are touched
            // here.
            blockVpn()
        }
        allowAirplaneModeAndWellbeing()
        // This sets again the block that allowSelfUninstall dropped above, so every baseline pass
        // ends with uninstall blocked.
        preventUninstall()
        protectFromUserControl()
        if (clearPreferredHome) {
            clearPersistentPreferredHome()
        }
        if (enforcing) {
            ensurePrivateDnsEnforced()
        }
        ensureWebViewEnabled()

        val code = selfVersionCode()
        // One editor for both keys. The policy key is always written; the full key only when the
        // Home was cleared.
        migrationPrefs.edit().apply {
            putInt(BASELINE_POLICY_VERSION_KEY, code)
            if (clearPreferredHome) {
                putInt(BASELINE_VERSION_KEY, code)
            }
        }.apply()
        Log.d(TAG, "Baseline applied")
    }

    /**
     * Applies the baseline unless this build already did. While the kiosk runs,
     * the policy-only stamp is enough and the preferred Home is left alone.
     */
    fun ensureBaselineApplied(kioskRunning: Boolean = false) {
        if (!isDeviceOwner()) {
            return
        }
        // A lock-free fast path. While the kiosk runs, the policy-only stamp is enough, because
        // its preferred Home must stay in place.
        if (isBaselineCurrent() || (kioskRunning && isPolicyBaselineCurrent())) {
            return
        }
        // Checked again under the lock so concurrent callers apply it once.
        synchronized(baselineLock) {
            if (isBaselineCurrent()) {
                return
            }
            if (kioskRunning && isPolicyBaselineCurrent()) {
                return
            }
            Log.w(TAG, "Baseline never applied for build ${selfVersionCode()} - applying now")
            // The preferred Home is cleared only outside the kiosk. Inside the kiosk only the
            // policy stamp is written, so the first call after the kiosk stops runs the baseline
            // again.
            applyBasicRestrictions(clearPreferredHome = !kioskRunning)
        }
    }

    /** Whether THIS build already ran the full baseline, keyed to the version code. */
    private fun isBaselineCurrent(): Boolean =
        migrationPrefs.getInt(BASELINE_VERSION_KEY, 0) == selfVersionCode()

    /** The same gate for the policy set alone, on its own key. */
    private fun isPolicyBaselineCurrent(): Boolean =
        migrationPrefs.getInt(BASELINE_POLICY_VERSION_KEY, 0) == selfVersionCode()

    /** This package's version code, or 0 when it cannot be read. */
    private fun selfVersionCode(): Int = try {
        // Only the low 32 bits are kept. Example: versionCodeMajor 1 and versionCode 42 give 4 294
        // 967 338, which becomes 42.
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
    } catch (e: Exception) {
        Log.e(TAG, "Could not read our own version code", e)
        0
    }

    /** Clears user restrictions that this policy set no longer applies. */
    private fun clearStaleRestrictions() {
        if (!isDeviceOwner()) return

        val staleRestrictions = listOf(
            UserManager.DISALLOW_CONFIG_CREDENTIALS,
            UserManager.DISALLOW_CONFIG_SCREEN_TIMEOUT
        )

        staleRestrictions.forEach { restriction ->
            try {
                devicePolicyManager.clearUserRestriction(admin(), restriction)
            } catch (e: Exception) {
                Log.e(TAG, "Error clearing $restriction", e)
            }
        }
    }

    /** Pre-grants our own runtime permissions through the policy. */
    private fun grantSelfRuntimePermissions() {
        if (!isDeviceOwner()) return
        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        buildList {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.POST_NOTIFICATIONS)
            }
            add(Manifest.permission.READ_CONTACTS)
            add(Manifest.permission.READ_PHONE_STATE)
        }.forEach { grantSelfPermission(it) }
    }

    /**
     * Grants [permission] to our own package via the policy - only when that grant
     * is not already in force. Returns false when not Device Owner.
     */
    fun grantSelfPermission(permission: String): Boolean {
        if (!isDeviceOwner()) return false
        return try {
            val state = devicePolicyManager.getPermissionGrantState(admin(), context.packageName, permission)
            // Skips the write when the grant is already in force.
            if (!SelfGrant.needsGrant(state)) {
                return true
            }
            val granted = devicePolicyManager.setPermissionGrantState(
                admin(), context.packageName, permission,
                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED
            )
            Log.d(TAG, "Self-grant $permission (ok=$granted)")
            granted
        } catch (e: Exception) {
            Log.e(TAG, "Error granting $permission to self", e)
            false
        }
    }

    /**
     * Undoes [grantSelfPermission]. Sets [DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT],
     * never DENIED, so the user's own choice applies again.
     */
    fun releaseSelfPermission(permission: String): Boolean {
        if (!isDeviceOwner()) return false
        return try {
            val state = devicePolicyManager.getPermissionGrantState(admin(), context.packageName, permission)
            if (!SelfGrant.needsRelease(state)) {
                return true
            }
            val released = devicePolicyManager.setPermissionGrantState(
                admin(), context.packageName, permission,
                DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT
            )
            Log.d(TAG, "Self-release $permission (ok=$released)")
            released
        } catch (e: Exception) {
            Log.e(TAG, "Error releasing $permission from policy", e)
            false
        }
    }

    /** Give the management a stable identity (API 31+), once per install. */
    fun setOrganizationIdOnce() {
        if (!isDeviceOwner() || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        // The stamp is written only after a successful call, so a failure is retried on the next
        // baseline.
        if (migrationPrefs.getBoolean(ORGANIZATION_ID_SET_KEY, false)) return
        try {
            devicePolicyManager.setOrganizationId(ORGANIZATION_ID)
            migrationPrefs.edit().putBoolean(ORGANIZATION_ID_SET_KEY, true).apply()
            Log.d(TAG, "Organization id set")
        } catch (e: Exception) {
            Log.w(TAG, "Could not set the organization id: ${e.message}")
        }
    }

    /** The hardening locks, each switchable through [HardeningPolicy]. */
    fun applyHardeningRestrictions(
        hardening: HardeningPolicy, adbGraceElapsed: Boolean, adbLockApplied: Boolean, anyMandatoryActive: Boolean
    ) {
        if (!isDeviceOwner()) return
        applyAddUserLocks(hardening)
        releaseInstallLocks()
        setUserRestriction(UserManager.DISALLOW_FACTORY_RESET, hardening.lockFactoryReset)
        setUserRestriction(UserManager.DISALLOW_SAFE_BOOT, hardening.lockSafeBoot)
        // USB debugging is locked only once the grace period is over or the lock already holds.
        setUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES, hardening.lockAdb && (adbGraceElapsed || adbLockApplied))
        DateTimeLock.apply(this, hardening, anyMandatoryActive)
    }

    /** Toggles the clock lock, which lives in [ClockLock]. */
    fun setDateTimeLocked(locked: Boolean) {
        if (!isDeviceOwner()) return
        clockLock.apply(locked, nowMs = EngineHooks.nowMs())
    }

    /** The zone id the clock lock reports. */
    fun reportedZoneId(): String = clockLock.reportedZoneId()

    private fun applyAddUserLocks(hardening: HardeningPolicy) {
        setUserRestriction(UserManager.DISALLOW_ADD_USER, hardening.lockAddUser)
        // The same switch locks adding, removing and switching users together.
        setUserRestriction(UserManager.DISALLOW_REMOVE_USER, hardening.lockAddUser)
        setUserRestriction(UserManager.DISALLOW_USER_SWITCH, hardening.lockAddUser)
        applySpaceLocks(hardening)
    }

    /**
     * The locks on separate spaces: managed profile, and on Android 15+ the
     * clone profile and private space.
     */
    private fun applySpaceLocks(hardening: HardeningPolicy) {
        setUserRestriction("no_add_managed_profile", hardening.lockManagedProfile)
        // The managed-profile lock applies on every release; the clone and private locks only from
        // API 35.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            setUserRestriction("no_add_clone_profile", hardening.lockCloneApps)
            setUserRestriction("no_add_private_profile", hardening.lockPrivateSpace)
        }
    }

    /**
     * Lifts the install lock and unsuspends any installed app store that is still
     * suspended.
     */
    private fun releaseInstallLocks() {
        setUserRestriction(UserManager.DISALLOW_INSTALL_APPS, false)
        // Only stores that are both installed and suspended are touched, so a released store is
        // not written again.
        val legacyHold = APP_STORE_PACKAGES.filter { isPackageInstalled(it) && isPackageSuspended(it) }
        if (legacyHold.isEmpty()) return
        applySuspension(legacyHold, suspended = false)
        Log.d(TAG, "Released ${legacyHold.size} legacy-suspended app store(s)")
    }

    /** Locks or unlocks installs from unknown sources. */
    fun blockUnknownSources(locked: Boolean) {
        if (!isDeviceOwner()) return
        setUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES, locked)
        setUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY, locked)
    }

    /** Adds or clears one user restriction. */
    fun setUserRestriction(restriction: String, locked: Boolean) {
        if (!isDeviceOwner()) return
        try {
            if (locked) {
                devicePolicyManager.addUserRestriction(adminComponent, restriction)
            } else {
                devicePolicyManager.clearUserRestriction(adminComponent, restriction)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error toggling $restriction (locked=$locked)", e)
        }
    }

    /**
     * Whether this admin's own restrictions prove protection, ignoring [ignore].
     * A failed read counts as proven.
     */
    override fun hasOwnProtectionRestrictions(ignore: Set<String>): Boolean = try {
        protectionProven(ownRestrictions(), ignore)
    } catch (e: Exception) {
        Log.w(TAG, "Could not read this admin's restrictions", e)
        true
    }

    override fun holdRestrictions(keys: Set<String>) {
        if (!isDeviceOwner()) return
        keys.forEach { setUserRestriction(it, true) }
    }

    /**
     * Asks the platform which of [keys] are not in force. A failed read reports
     * every key as missing.
     */
    override fun missingRestrictions(keys: Set<String>): Set<String> = try {
        val userManager = userManager()
        // This reads the effective restrictions on the user, whatever set them. ownRestrictions,
        // by contrast, counts only those this admin holds.
        keys.filterNot(userManager::hasUserRestriction).toSet()
    } catch (e: Exception) {
        Log.w(TAG, "Could not read the restrictions in force", e)
        keys
    }

    /**
     * The restrictions THIS admin holds: local scope and, on Android 14+ when the
     * app targets it, global scope too.
     */
    private fun ownRestrictions(): Set<String> {
        val local = devicePolicyManager.getUserRestrictions(adminComponent)
        // Keys present with the value false are left out.
        val own = local.keySet().filter { local.getBoolean(it, false) }.toMutableSet()

        // The global read needs both the device and the app's target SDK at 34 or above. Otherwise
        // only the local scope counts.
        val readsGlobal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        if (readsGlobal) {
            try {
                val global = devicePolicyManager.userRestrictionsGlobally
                own.addAll(global.keySet().filter { global.getBoolean(it, false) })
            } catch (e: Exception) {
                // Logged once; the local set is used alone.
                if (!globalReadFailureLogged) {
                    // The flag is set before logging, so later failures in this process stay
                    // silent.
                    globalReadFailureLogged = true
                    Log.w(TAG, "Could not read this admin's global restrictions - local only", e)
                }
            }
        }
        return own
    }

    /** Below Android 11, puts the managed-profile restriction back on. */
    override fun restorePlatformDefaultRestrictions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return
        setUserRestriction(UserManager.DISALLOW_ADD_MANAGED_PROFILE, true)
    }

    /** Clears every managed restriction except those in [keep]. */
    override fun clearAllManagedRestrictions(keep: Set<String>) {
        if (!isDeviceOwner()) return

        restrictionsToClear(keep).forEach { setUserRestriction(it, false) }

        // The date-time lock also keeps state in ClockLock, so it is released there too unless it
        // is kept.
        if (UserManager.DISALLOW_CONFIG_DATE_TIME !in keep) {
            clockLock.apply(locked = false, nowMs = EngineHooks.nowMs())
        }
    }

    /**
     * Locks the VPN configuration, empties the always-on slot and suspends the
     * given VPN-capable packages. Held back until [protectionDue].
     */
    fun blockVpn(vpnCapablePackages: Set<String> = emptySet()) {
        if (!isDeviceOwner() || !protectionDue()) return
        setUserRestriction(UserManager.DISALLOW_CONFIG_VPN, true)
        clearAlwaysOnVpn()
        suspendVpnCapablePackages(vpnCapablePackages)
    }

    private fun protectionDue(): Boolean = EngineHooks.protectionWritable()

    /** Empties the always-on VPN slot. */
    fun clearAlwaysOnVpn() {
        try {
            devicePolicyManager.setAlwaysOnVpnPackage(admin(), null, false)
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing the always-on VPN", e)
        }
    }

    /**
     * [blockVpn]'s check for polling callers: suspends the packages, then
     * re-applies the lock if it drifted or the always-on slot holds something.
     */
    fun ensureVpnBlocked(vpnCapablePackages: Set<String> = emptySet()) {
        if (!isDeviceOwner() || !protectionDue()) return
        suspendVpnCapablePackages(vpnCapablePackages)
        // A failed read of the restriction counts as not blocked, so a read error applies the lock
        // again. A failed read of the slot counts as empty.
        if (isVpnConfigBlocked() && !hasAlwaysOnVpn()) return
        Log.w(TAG, "VPN block drifted - re-enforcing")
        setUserRestriction(UserManager.DISALLOW_CONFIG_VPN, true)
        clearAlwaysOnVpn()
    }

    /** Lifts the VPN lock at the user's choice. */
    fun allowVpn() {
        // Writes only when the restriction is currently in force.
        if (!isDeviceOwner() || !protectionDue() || !isVpnConfigBlocked()) return
        Log.i(TAG, "VPN lock off by the user's choice - lifting the restriction")
        setUserRestriction(UserManager.DISALLOW_CONFIG_VPN, false)
    }

    private fun isVpnConfigBlocked(): Boolean = try {
        userManager().hasUserRestriction(UserManager.DISALLOW_CONFIG_VPN)
    } catch (e: Exception) {
        Log.e(TAG, "Could not read the VPN restriction", e)
        false
    }

    private fun hasAlwaysOnVpn(): Boolean = try {
        devicePolicyManager.getAlwaysOnVpnPackage(admin()) != null
    } catch (e: Exception) {
        Log.e(TAG, "Could not read the always-on VPN package", e)
        false
    }

    /** Suspends every installed package of [vpnCapablePackages]. */
    fun suspendVpnCapablePackages(vpnCapablePackages: Set<String>) {
        if (!isDeviceOwner()) return

        val targets = vpnCapablePackages.filter { isPackageInstalled(it) }
        if (targets.isEmpty()) {
            // No installed targets counts as "nothing refused". A previously reported refusal is
            // cleared and logged as resolved.
            noteVpnSuspendRefusal(emptySet())
            return
        }

        noteVpnSuspendRefusal(applySuspension(targets, suspended = true))
    }

    /**
     * Logs and reports the packages Android refused to suspend, only when that
     * set changes.
     */
    private fun noteVpnSuspendRefusal(refused: Set<String>?) {
        // A null result (not Device Owner, or the call failed) leaves the last refusal in place,
        // so a failed call neither clears nor repeats the report. The initial empty set keeps the
        // first all-clear from logging.
        if (refused == null || refused == lastVpnSuspendRefusal) return
        lastVpnSuspendRefusal = refused

        when {
            refused.isEmpty() -> Log.d(TAG, "Every VPN-capable package is suspended")
            else -> {
                Log.e(TAG, "Android refuses to suspend ${refused.size} VPN-capable package(s): ${refused.joinToString()}")
                UnsuspendablePackages.record(refused)
                DeviceEvents.raise("dns_tamper", detail = "$DNS_DETAIL_VPN_REFUSED count=${refused.size}")
            }
        }
    }

    /**
     * Clears the airplane-mode and screen-timeout restrictions and unsuspends the
     * installed digital-wellbeing apps.
     */
    private fun allowAirplaneModeAndWellbeing() {
        if (!isDeviceOwner()) return
        setUserRestriction(UserManager.DISALLOW_AIRPLANE_MODE, false)
        setUserRestriction(UserManager.DISALLOW_CONFIG_SCREEN_TIMEOUT, false)
        val wellbeing = listOf(
            "com.google.android.apps.wellbeing",
            "com.samsung.android.forest",
            "com.samsung.android.wellbeing",
            "com.huawei.parentcontrol"
        ).filter { isPackageInstalled(it) }
        if (wellbeing.isNotEmpty()) {
            applySuspension(wellbeing, suspended = false)
        }
    }

    /**
     * Suspends or unsuspends [packages] in one policy call.
     *
     * @return the package names Android refused (empty when every package took,
     * or when [packages] is empty), or null when not Device Owner or the call failed.
     */
    override fun applySuspension(packages: Collection<String>, suspended: Boolean): Set<String>? {
        // The empty check comes before the owner check, so an empty input always yields an empty
        // set, never null.
        if (packages.isEmpty()) return emptySet()
        if (!isDeviceOwner()) return null
        val op = if (suspended) "suspend" else "unsuspend"
        return try {
            // The platform returns the names it could not change. A null array is read as "none
            // refused".
            val refused = devicePolicyManager.setPackagesSuspended(admin(), packages.toTypedArray(), suspended)
            refused.orEmpty().toSet().also {
                if (it.isNotEmpty()) Log.w(TAG, "Could not $op ${it.size}: ${it.joinToString()}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to $op ${packages.size} package(s)", e)
            null
        }
    }

    /** Suspends a single [packageName]; never our own package. */
    fun suspendNow(packageName: String) {
        // Not gated on Device Owner here. When not owner, applySuspension returns null and nothing
        // changes.
        if (packageName != context.packageName && protectionDue()) {
            applySuspension(listOf(packageName), suspended = true)
        }
    }

    /** Whether [packageName] is currently suspended. */
    fun isPackageSuspended(packageName: String): Boolean {
        return try {
            val info = context.packageManager.getApplicationInfo(packageName,
                /* flags = */ 0
            )
            // Infix `and` binds tighter than `!=`, so this is (flags and FLAG_SUSPENDED) != 0.
            info.flags and ApplicationInfo.FLAG_SUSPENDED != 0
        } catch (e: Exception) {
            false // not installed / not visible
        }
    }

    /**
     * Hides or unhides an installed app. When the platform's answer after the
     * write is stale, the write is retracted and made again.
     */
    override fun setApplicationHidden(packageName: String, hidden: Boolean) {
        if (!isDeviceOwner()) return
        try {
            // Returns early when the state is already the one wanted, so no write is made.
            if (devicePolicyManager.isApplicationHidden(admin(), packageName) == hidden) return
            val op = if (hidden) "Hid" else "Unhid"
            val accepted = devicePolicyManager.setApplicationHidden(admin(), packageName, hidden)
            val stateNow = devicePolicyManager.isApplicationHidden(admin(), packageName)
            if (!HideRepair.stale(hidden, accepted, stateNow)) {
                Log.d(TAG, "$op $packageName (ok=$accepted)")
                return
            }
            // The result of the retraction is ignored; only the second write and its read-back are
            // logged.
            devicePolicyManager.setApplicationHidden(admin(), packageName, !hidden)
            val reaccepted = devicePolicyManager.setApplicationHidden(admin(), packageName, hidden)
            val reread = devicePolicyManager.isApplicationHidden(admin(), packageName)
            Log.w(TAG, "$op $packageName afresh: the platform held a stale answer (ok=$reaccepted, hidden=$reread)")
        } catch (e: Exception) {
            // A missing package is routine - keep it quiet.
        }
    }

    /** Whether [packageName] is currently hidden by this admin. */
    fun isApplicationHidden(packageName: String): Boolean {
        return try {
            isDeviceOwner() && devicePolicyManager.isApplicationHidden(admin(), packageName)
        } catch (e: Exception) {
            false
        }
    }

    /** Every installed package this admin has hidden right now. */
    override fun hiddenPackages(): List<String> {
        if (!isDeviceOwner()) return emptyList()
        return try {
            allInstalledPackages().filter { pkg -> isApplicationHidden(pkg) }
        } catch (e: Exception) {
            Log.e(TAG, "Could not enumerate hidden packages", e)
            emptyList()
        }
    }

    /** Every installed package, including those that are hidden. */
    override fun allInstalledPackages(): List<String> = try {
        // MATCH_UNINSTALLED_PACKAGES also lists hidden apps, which a plain query leaves out.
        context.packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
            .mapNotNull { it.packageName }
    } catch (e: Exception) {
        Log.e(TAG, "Could not enumerate installed applications", e)
        emptyList()
    }

    /**
     * Unsuspends every suspended package that is not in the host's [drawer]
     * (and not our own). Runs at most once per process while Device Owner.
     */
    fun releaseNonDrawerPackagesOnce(drawer: Set<String>) {
        // The flag is set before the work, so a pass that throws is not retried in this process.
        if (didReleaseNonDrawer || !isDeviceOwner()) return
        didReleaseNonDrawer = true
        try {
            // Flags 0 leave out hidden packages, so they keep any suspension they have.
            val toUnsuspend = context.packageManager
                .getInstalledApplications(0)
                .mapNotNull { it.packageName }
                .filter { it !in drawer && it != context.packageName && isPackageSuspended(it) }
            if (toUnsuspend.isNotEmpty()) {
                applySuspension(toUnsuspend, suspended = false)
                Log.d(TAG, "Released ${toUnsuspend.size} suspended non-drawer package(s)")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Non-drawer release failed", e)
        }
    }

    /** Whether [packageName] has an activity in the LAUNCHER category. */
    fun hasLauncherEntry(packageName: String): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName)
            context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
        } catch (e: Exception) {
            Log.e(TAG, "Could not resolve the drawer entry for $packageName", e)
            false
        }
    }

    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            context.packageManager.getApplicationInfo(packageName, /* flags = */ 0)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Packages that must never be suspended: our own, Play Store, every Home
     * candidate, the Settings screens, the dialer and the current keyboard.
     */
    fun essentialPackages(): Set<String> {
        val essentials = mutableSetOf(context.packageName, PLAY_STORE_PACKAGE)
        essentials += allHomePackages()
        resolvePackage(Intent(Settings.ACTION_SETTINGS))?.let(essentials::add)
        resolvePackage(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))?.let(essentials::add)
        resolvePackage(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS))?.let(essentials::add)
        resolvePackage(Intent(Intent.ACTION_DIAL))?.let(essentials::add)
        currentImePackage()?.let(essentials::add)

        return essentials
    }

    /** Packages that carry a LAUNCHER activity right now. */
    fun launchablePackages(): Set<String> = try {
        val probe = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        context.packageManager.queryIntentActivities(probe, 0)
            .mapNotNull { it.activityInfo?.packageName }
            .toSet()
    } catch (e: Exception) {
        Log.e(TAG, "Could not enumerate the app drawer", e)
        emptySet()
    }

    /** Every app that can answer HOME. */
    private fun allHomePackages(): Set<String> = try {
        context.packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)
            .mapNotNull { it.activityInfo?.packageName }
            .toSet()
    } catch (e: Exception) {
        emptySet()
    }

    /** The default IME's package (the part before '/'), or null when none is set. */
    fun currentImePackage(): String? = try {
        // The stored value is "package/service". Example: "com.example.ime/.Ime" gives
        // "com.example.ime".
        Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
            ?.substringBefore('/')
            ?.takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        null
    }

    /** The package that would handle [intent] right now on this device (null if none). */
    fun resolvePackage(intent: Intent): String? = try {
        // MATCH_DEFAULT_ONLY needs CATEGORY_DEFAULT. When several apps match and none is
        // preferred, the platform answers with its chooser, so the platform package can come back.
        context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName
    } catch (e: Exception) {
        null
    }

    /** Blocks uninstalling our own app. */
    fun preventUninstall() = setSelfUninstallBlocked(true)

    /** Allows uninstalling our own app. */
    fun allowSelfUninstall() = setSelfUninstallBlocked(false)

    private fun setSelfUninstallBlocked(blocked: Boolean) {
        if (!isDeviceOwner()) return
        try {
            devicePolicyManager.setUninstallBlocked(admin(), context.packageName, blocked)
        } catch (e: Exception) {
            Log.e(TAG, "Error setting uninstall-blocked=$blocked", e)
        }
    }

    /** Asks the platform to remove [packageName]; the result arrives at [statusReceiver]. */
    fun requestUninstall(packageName: String, statusReceiver: IntentSender): Boolean {
        // Our own package is refused here, so it can never be removed through this path.
        if (!isDeviceOwner() || packageName == context.packageName) return false
        return try {
            context.packageManager.packageInstaller.uninstall(packageName, statusReceiver)
            true
        } catch (e: Exception) {
            Log.e(TAG, "Could not request the removal of $packageName", e)
            false
        }
    }

    /**
     * Sets or drops the uninstall block on another package and reads it back;
     * true only when the state read back matches.
     */
    fun setPackageUninstallBlocked(packageName: String, blocked: Boolean): Boolean {
        if (!isDeviceOwner() || packageName == context.packageName) return false
        return try {
            devicePolicyManager.setUninstallBlocked(admin(), packageName, blocked)
            // setUninstallBlocked returns nothing, so the read-back is the only check.
            devicePolicyManager.isUninstallBlocked(admin(), packageName) == blocked
        } catch (e: Exception) {
            Log.e(TAG, "Could not set uninstall-blocked=$blocked on $packageName", e)
            false
        }
    }

    /** Whether [packageName] carries the uninstall block. */
    fun isPackageUninstallBlocked(packageName: String): Boolean =
        try {
            isDeviceOwner() && devicePolicyManager.isUninstallBlocked(admin(), packageName)
        } catch (e: Exception) {
            false
        }

    /** Drops the uninstall block from every package carrying one and returns what was released. */
    fun clearAllUninstallBlocks(): List<String> {
        if (!isDeviceOwner()) return emptyList()
        val released = mutableListOf<String>()
        allInstalledPackages().forEach { packageName ->
            try {
                if (devicePolicyManager.isUninstallBlocked(admin(), packageName)) {
                    devicePolicyManager.setUninstallBlocked(admin(), packageName, false)
                    released += packageName
                }
            } catch (e: Exception) {
                // A package that cannot be queried is skipped.
            }
        }
        Log.i(TAG, "Released ${released.size} uninstall block(s)")
        return released
    }

    /**
     * Marks our package as not user-controllable (Android 12+): the user can no
     * longer force-stop it or clear its data. Idempotent.
     */
    fun protectFromUserControl() {
        if (!isDeviceOwner() || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        try {
            // setUserControlDisabledPackages replaces the whole list, so the current entries are
            // read and ours is appended.
            val current = devicePolicyManager.getUserControlDisabledPackages(admin())
            if (context.packageName !in current) {
                devicePolicyManager.setUserControlDisabledPackages(
                    admin(),
                    current + context.packageName
                )
                Log.d(TAG, "Marked unstoppable (user control disabled)")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not disable user control", e)
        }
    }

    /** Empties the user-control-disabled list. */
    fun clearUserControlDisabled() {
        if (!isDeviceOwner() || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        try {
            // This empties the list for every package, not just ours.
            devicePolicyManager.setUserControlDisabledPackages(admin(), emptyList())
        } catch (e: Exception) {
            Log.e(TAG, "Could not clear the user-control list", e)
        }
    }

    /** Sets the whole lock-task allowlist. Returns success. */
    fun setLockTaskPackages(packages: Collection<String>): Boolean {
        if (!isDeviceOwner()) return false
        return try {
            // This replaces the entire allowlist; packages not passed lose lock-task permission.
            devicePolicyManager.setLockTaskPackages(admin(), packages.toTypedArray())
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error setting the lock-task allowlist", e)
            false
        }
    }

    /** Writes the lock-task feature mask. */
    fun setLockTaskFeatures(features: Int) {
        if (!isDeviceOwner()) return
        try {
            devicePolicyManager.setLockTaskFeatures(admin(), features)
        } catch (e: Exception) {
            Log.e(TAG, "Error setting the lock-task features", e)
        }
    }

    /** The lock-task feature mask in force, or null when it cannot be read. */
    fun lockTaskFeatures(): Int? {
        if (!isDeviceOwner()) return null
        return try {
            devicePolicyManager.getLockTaskFeatures(admin())
        } catch (e: Exception) {
            Log.e(TAG, "Error reading the lock-task features", e)
            null
        }
    }

    /** Whether [packageName] is allowed to enter lock-task mode. */
    fun isLockTaskPermitted(packageName: String): Boolean = try {
        devicePolicyManager.isLockTaskPermitted(packageName)
    } catch (e: Exception) {
        false
    }

    /** Enables or disables one of our Home `<activity-alias>` components. */
    fun setHomeAliasEnabled(aliasClassName: String, enabled: Boolean) {
        val state = if (enabled) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
        try {
            // DONT_KILL_APP keeps our own process alive while its component state changes.
            context.packageManager.setComponentEnabledSetting(
                ComponentName(context.packageName, aliasClassName),
                state,
                PackageManager.DONT_KILL_APP
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error toggling the home alias $aliasClassName", e)
        }
    }

    /**
     * Registers [aliasClassName] (a fully-qualified activity-class name) as the
     * persistent preferred HOME, reverted by [clearPersistentPreferredHome].
     */
    fun addPersistentPreferredHome(aliasClassName: String) {
        if (!isDeviceOwner()) return
        try {
            devicePolicyManager.addPersistentPreferredActivity(
                admin(),
                homeIntentFilter(),
                ComponentName(context.packageName, aliasClassName)
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error registering the preferred home $aliasClassName", e)
        }
    }

    /** Drops our persistent preferred-activity entries. */
    fun clearPersistentPreferredHome() {
        if (!isDeviceOwner()) return
        try {
            // This drops every persistent preferred entry for our package, including any Home
            // alias set by addPersistentPreferredHome.
            devicePolicyManager.clearPackagePersistentPreferredActivities(admin(), context.packageName)
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing the preferred home", e)
        }
    }

    /** HOME + DEFAULT - the filter the preferred-activity entry must match. */
    private fun homeIntentFilter(): IntentFilter = IntentFilter().apply {
        addAction(Intent.ACTION_MAIN)
        addCategory(Intent.CATEGORY_HOME)
        addCategory(Intent.CATEGORY_DEFAULT)
    }

    /** Blocks or allows the creation of overlay windows. */
    fun setCreateWindowsBlocked(blocked: Boolean) = setUserRestriction(UserManager.DISALLOW_CREATE_WINDOWS, blocked)

    /** Blocks or allows volume adjustment. */
    fun setVolumeAdjustBlocked(blocked: Boolean) = setUserRestriction(UserManager.DISALLOW_ADJUST_VOLUME, blocked)

    /** Blocks or allows outgoing calls. */
    fun setOutgoingCallsBlocked(blocked: Boolean) = setUserRestriction(UserManager.DISALLOW_OUTGOING_CALLS, blocked)

    /** Whether outgoing calls are restricted, or `null` when the read fails. */
    fun outgoingCallsBlocked(): Boolean? = try {
        userManager().hasUserRestriction(UserManager.DISALLOW_OUTGOING_CALLS)
    } catch (e: Exception) {
        Log.w(TAG, "Could not read the outgoing-calls restriction", e)
        null
    }

    /** Mutes or unmutes the device-wide master volume. */
    fun setMasterVolumeMuted(muted: Boolean) {
        if (!isDeviceOwner()) return
        try {
            devicePolicyManager.setMasterVolumeMuted(admin(), muted)
        } catch (e: Exception) {
            Log.e(TAG, "Error setting the master volume mute (muted=$muted)", e)
        }
    }

    /** [packageName]'s managed application restrictions; null when not Device Owner or on failure. */
    fun getApplicationRestrictions(packageName: String): Bundle? {
        if (!isDeviceOwner()) return null
        return try {
            devicePolicyManager.getApplicationRestrictions(admin(), packageName)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to read application restrictions for $packageName: ${e.message}")
            null
        }
    }

    /** Applies [restrictions] to [packageName]. Returns whether the write was accepted. */
    fun setApplicationRestrictions(packageName: String, restrictions: Bundle): Boolean {
        if (!isDeviceOwner()) return false
        return try {
            devicePolicyManager.setApplicationRestrictions(admin(), packageName, restrictions)
            true
        } catch (e: Exception) {
            Log.w(TAG, "Failed to set application restrictions for $packageName: ${e.message}")
            false
        }
    }

    /** The known WebView provider packages plus the current provider, computed at call time. */
    fun webViewProviderPackages(): Set<String> = WEBVIEW_PROVIDER_PACKAGES.toMutableSet().apply {
        val current = try {
            WebView.getCurrentWebViewPackage()?.packageName
        } catch (e: Exception) {
            Log.w(TAG, "Could not resolve the current WebView provider", e)
            null
        }
        current?.let(::add)
    }

    /** Whether [packageName] is a WebView provider: in [providers] or matching a known prefix. */
    fun isWebViewProvider(
        packageName: String,
        providers: Set<String>
    ): Boolean = packageName in providers ||
        WEBVIEW_PROVIDER_PREFIXES.any { packageName.startsWith(it) }

    /** Unhides every installed WebView provider in [providers] that is hidden. */
    fun ensureWebViewEnabled(providers: Set<String> = webViewProviderPackages()) {
        if (!isDeviceOwner()) return
        for (providerPkg in providers) {
            try {
                // Looked up with MATCH_UNINSTALLED_PACKAGES, because a hidden provider would
                // otherwise look absent and never be unhidden.
                if (isPresentEvenIfHidden(providerPkg) &&
                    devicePolicyManager.isApplicationHidden(admin(), providerPkg)
                ) {
                    if (devicePolicyManager.setApplicationHidden(admin(), providerPkg, false)) {
                        Log.d(TAG, "WebView unhidden: $providerPkg")
                    }
                }
            } catch (_: Exception) {
                // Package not present on this build - expected for the long tail.
            }
        }
    }

    /** Whether [packageName] is installed, looked up so that hidden packages still match. */
    private fun isPresentEvenIfHidden(packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
        true
    } catch (e: Exception) {
        false
    }

    /**
     * The Private DNS host to enforce, resolved through [PrivateDnsHosts] with the
     * fallback state applied. Null when the engine has no config.
     */
    fun privateDnsHost(): String? =
        EngineConfigHolder.current()?.let { PrivateDnsHosts.effective(it, DnsFallbackState.active) }

    /**
     * Sets the system Private DNS to the host, through the API first and the
     * global settings second, then locks the setting. Reports when neither write
     * took and [reportFailure] is set.
     */
    fun enforcePrivateDns(reportFailure: Boolean = true) {
        if (!isDeviceOwner() || !protectionDue()) return

        val specifier = privateDnsHost() ?: run {
            Log.e(TAG, "No Private DNS host configured - the engine has no EngineConfig")
            return
        }

        // Stamped before the write so the change does not read as a hand edit.
        lastSelfWriteAt = SystemClock.elapsedRealtime()
        // The settings path runs only when the API write was refused. The lock is applied whether
        // or not either write took.
        val applied = setPrivateDnsViaApi(specifier) || setPrivateDnsViaGlobalSettings(specifier)
        lockPrivateDnsSetting()
        if (!applied && reportFailure) reportPrivateDnsUnenforced()
    }

    /** The API write; a non-zero result is a rejection. */
    private fun setPrivateDnsViaApi(specifier: String): Boolean {
        return try {
            val result = devicePolicyManager.setGlobalPrivateDnsModeSpecifiedHost(admin(), specifier)
            if (result != DevicePolicyManager.PRIVATE_DNS_SET_NO_ERROR) {
                Log.e(TAG, "[API] Private DNS REJECTED: $specifier (result=$result)")
                false
            } else true
        } catch (e: Exception) {
            Log.e(TAG, "API Private DNS failed: ${e.message}")
            false
        }
    }

    /** The global-settings write: specifier first, then the mode; verified by reading back. */
    private fun setPrivateDnsViaGlobalSettings(specifier: String): Boolean {
        return try {
            // The specifier is written before the mode, so the mode never switches to hostname
            // while an older specifier is still stored.
            devicePolicyManager.setGlobalSetting(admin(), "private_dns_specifier", specifier)
            devicePolicyManager.setGlobalSetting(admin(), "private_dns_mode", "hostname")
            // setGlobalSetting returns nothing, so success is judged by reading both settings
            // back.
            isPrivateDnsHostPinned()
        } catch (e: Exception) {
            Log.e(TAG, "Settings Private DNS failed: ${e.message}")
            false
        }
    }

    /** Locks the Private DNS setting so the user cannot change it. */
    private fun lockPrivateDnsSetting() {
        setUserRestriction(UserManager.DISALLOW_CONFIG_PRIVATE_DNS, true)
    }

    /** Re-pins the host if needed and re-locks the setting if it became editable. */
    fun ensurePrivateDnsEnforced() {
        // ensurePrivateDnsHostPinned returns false when not Device Owner or not yet due. In those
        // cases the lock is neither checked nor touched here.
        if (ensurePrivateDnsHostPinned() && !isPrivateDnsLocked()) {
            Log.w(TAG, "Private DNS editable - re-locking")
            lockPrivateDnsSetting()
        }
    }

    /**
     * Re-pins the Private DNS host only when it drifted, at most once per
     * [MIN_REPIN_INTERVAL_MS]. Returns whether the host is pinned afterwards.
     */
    fun ensurePrivateDnsHostPinned(reportFailure: Boolean = true): Boolean {
        if (!isDeviceOwner() || !protectionDue()) return false
        if (isPrivateDnsHostPinned()) {
            // Clearing wasUnenforced makes the next enforcement failure report at once instead of
            // waiting out the hourly debounce.
            wasUnenforced = false
            return true
        }
        // The check is repeated under the lock, so only one of several concurrent pollers writes.
        // The rest see the pinned host, or fall inside the throttle and get false.
        synchronized(repinLock) {
            if (isPrivateDnsHostPinned()) {
                wasUnenforced = false
                return true
            }
            val now = SystemClock.elapsedRealtime()
            // Monotonic clock, with MIN_REPIN_INTERVAL_MS of 2 s. Example: a write at 10 000 ms
            // means a drift seen at 11 500 ms returns false without writing.
            if (now - lastHostRepinAt < MIN_REPIN_INTERVAL_MS) {
                return false
            }
            // The stamp is set before the write, so a failing enforce still counts against the
            // throttle.
            lastHostRepinAt = now
            Log.w(TAG, "Private DNS drifted - re-enforcing")
            enforcePrivateDns(reportFailure)
            val pinned = isPrivateDnsHostPinned()
            if (pinned) {
                wasUnenforced = false
            }
            return pinned
        }
    }

    /** The direct-boot re-pin; never reports a failure. */
    fun ensurePrivateDnsAtDirectBoot() {
        // false means a failure found at direct boot is never reported, only re-pinned.
        ensurePrivateDnsHostPinned(false)
    }

    /** True only when the host is pinned AND the setting is locked. */
    fun isPrivateDnsIntact(): Boolean = isPrivateDnsHostPinned() && isPrivateDnsLocked()

    /** Whether the global Private DNS mode and specifier pin the host; see [PrivateDnsPin]. */
    override fun isPrivateDnsHostPinned(): Boolean = try {
        val resolver = context.contentResolver
        val pinned = PrivateDnsPin.isPinned(
            expectedHost = privateDnsHost(),
            mode = Settings.Global.getString(resolver, "private_dns_mode"),
            specifier = Settings.Global.getString(resolver, "private_dns_specifier")
        )
        pinned
    } catch (e: Exception) {
        Log.e(TAG, "Could not read the Private DNS settings", e)
        false
    }

    /** Whether the Private DNS restriction is held; a failed read counts as not locked. */
    override fun isPrivateDnsLocked(): Boolean = try {
        userManager().hasUserRestriction(UserManager.DISALLOW_CONFIG_PRIVATE_DNS)
    } catch (e: Exception) {
        Log.e(TAG, "Could not read the Private DNS restriction", e)
        false
    }

    /**
     * Dips the Private DNS to opportunistic and back to the host so that a failed
     * validation is retried. At most once per [MIN_REARM_INTERVAL_MS].
     */
    fun rearmPrivateDns(): Boolean {
        if (!isDeviceOwner() || !protectionDue()) return false
        val now = SystemClock.elapsedRealtime()
        if (now - lastRearmAt < MIN_REARM_INTERVAL_MS) {
            Log.w(TAG, "Private DNS rearm skipped - inside the ${MIN_REARM_INTERVAL_MS}ms floor")
            return false
        }
        lastRearmAt = now

        // Our own write: stamped first so the dip's echo reads as ours.
        lastSelfWriteAt = SystemClock.elapsedRealtime()

        try {
            devicePolicyManager.setGlobalPrivateDnsModeOpportunistic(admin())
        } catch (e: Exception) {
            Log.e(TAG, "Private DNS rearm: the opportunistic dip was refused", e)
            return false
        }
        Log.w(TAG, "Private DNS rearm: dipped to opportunistic to clear the failed validation")

        // Blocks the calling thread for REARM_DIP_MS (300 ms), so this must not run on the main
        // thread.
        SystemClock.sleep(REARM_DIP_MS)

        // And back, at once - the device is unprotected only for the dip.
        lastSelfWriteAt = SystemClock.elapsedRealtime()
        enforcePrivateDns(reportFailure = false)
        // Success needs both the pinned host and the lock. A dip that went through but could not
        // be undone returns false.
        return isPrivateDnsIntact()
    }

    /** Sets the Private DNS back to automatic (opportunistic). */
    override fun setPrivateDnsOpportunistic() {
        if (!isDeviceOwner()) return
        lastSelfWriteAt = SystemClock.elapsedRealtime()
        try {
            devicePolicyManager.setGlobalPrivateDnsModeOpportunistic(admin())
        } catch (e: Exception) {
            Log.e(TAG, "Could not set the Private DNS back to automatic", e)
        }
    }

    /**
     * When a network still resolves through our host, flips the mode off and back
     * to automatic. At most once per [MIN_STALE_DNS_NUDGE_MS].
     */
    override fun releaseStaleStrictDns(): Boolean {
        // This runs only while some network still reports our host, so a lifted filter that the
        // platform already dropped is left alone.
        if (!isDeviceOwner() || !isStrictDnsStillLive()) return false
        val now = SystemClock.elapsedRealtime()
        if (now - lastStaleDnsNudgeAt < MIN_STALE_DNS_NUDGE_MS) return false
        lastStaleDnsNudgeAt = now
        Log.w(TAG, "A network still resolves through our host after the lift - nudging the platform")
        lastSelfWriteAt = now
        return try {
            // Two writes, so the mode passes through off instead of being written with a value it
            // may already hold.
            devicePolicyManager.setGlobalSetting(admin(), "private_dns_mode", MODE_OFF)
            devicePolicyManager.setGlobalPrivateDnsModeOpportunistic(admin())
            true
        } catch (e: Exception) {
            Log.e(TAG, "Could not nudge the Private DNS back to automatic", e)
            false
        }
    }

    /** Whether any network's link properties still name our host as its Private DNS server. */
    private fun isStrictDnsStillLive(): Boolean = try {
        val host = privateDnsHost()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        if (host != null && connectivity != null) {
            connectivity.allNetworks.any { network ->
                connectivity.getLinkProperties(network)?.privateDnsServerName == host
            }
        } else {
            false
        }
    } catch (e: Exception) {
        Log.e(TAG, "Could not read the live networks' Private DNS", e)
        false
    }

    /** Reports an unenforced Private DNS: always on the first failure, then debounced. */
    private fun reportPrivateDnsUnenforced() {
        val previouslyUnenforced = wasUnenforced
        wasUnenforced = true
        // debounce runs first on every call, so its stamp is refreshed even when the report goes
        // out only because this is the first failure. Example: a failure at minute 0 reports and
        // stamps, and a failure at minute 10 is dropped. After a successful pin clears
        // wasUnenforced, the next failure reports at once, even inside the hour.
        if (!debounce(DNS_ALERT_AT_KEY, DNS_ALERT_INTERVAL_MS) && previouslyUnenforced) return
        Log.e(TAG, "Private DNS could NOT be enforced - this device is UNFILTERED")
        DeviceEvents.raise("dns_tamper", detail = DNS_DETAIL_UNENFORCED)
    }

    /** Reports a system HTTP proxy: always when it first appears, then debounced. */
    fun reportHttpProxyIfSet() {
        if (!isDeviceOwner()) return
        val target = httpProxyTarget()
        if (target == null) {
            if (wasProxied) {
                Log.d(TAG, "The system HTTP proxy is gone")
            }
            wasProxied = false
            return
        }
        val previouslyProxied = wasProxied
        wasProxied = true
        // debounce must stay on the left. With the operands swapped, a first appearance would skip
        // debounce and leave no stamp, so the next call would also report.
        if (debounce(PROXY_ALERT_AT_KEY, PROXY_ALERT_INTERVAL_MS) || !previouslyProxied) {
            Log.e(TAG, "A system HTTP proxy is set ($target) - the DNS floor is bypassed")
            DeviceEvents.raise("dns_tamper", detail = DNS_DETAIL_HTTP_PROXY)
        }
    }

    /** The default proxy as "host:port", else its PAC URL, else null. */
    private fun httpProxyTarget(): String? = try {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val proxy = connectivity.defaultProxy
        val host = proxy?.host?.takeIf { it.isNotBlank() }
        // ProxyInfo reports Uri.EMPTY when there is no PAC file. A host wins over a PAC URL; for
        // example, host h on port 8080 gives "h:8080".
        val pac = proxy?.pacFileUrl?.takeIf { it != Uri.EMPTY }?.toString()
        if (proxy != null && host != null) "$host:${proxy.port}" else pac
    } catch (e: Exception) {
        Log.e(TAG, "Could not read the system proxy", e)
        null
    }

    /** Reports a hand edit of the Private DNS, ignoring changes right after our own writes. */
    fun reportPrivateDnsTamper() {
        // The grace check comes first and short-circuits, so echoes of our own writes never use up
        // the tamper debounce. Example: our write at t and a settings change seen at t+1 s are
        // ignored without stamping.
        if (SystemClock.elapsedRealtime() - lastSelfWriteAt < SELF_WRITE_GRACE_MS ||
            !debounce(DNS_TAMPER_AT_KEY, DNS_TAMPER_INTERVAL_MS)
        ) return
        Log.w(TAG, "Private DNS changed by hand - reporting")
        DeviceEvents.raise("dns_tamper", detail = DNS_DETAIL_HAND_EDIT)
    }

    /** Reports a Private DNS validation [detail]; a stuck validation is debounced. */
    fun reportDnsValidation(detail: String) {
        // Only a stuck validation is debounced (10 min). Every other detail is raised each time.
        if (detail == DNS_DETAIL_STUCK && !debounce(DNS_STUCK_AT_KEY, DNS_STUCK_INTERVAL_MS)) return
        Log.w(TAG, "Private DNS validation: $detail")
        val kind = when (detail) {
            // Recovery and the fallback toggles are reported as recovery. Every other detail,
            // including an unrecovered validation, is reported as tamper.
            DNS_DETAIL_RECOVERED, DNS_DETAIL_FALLBACK_ON, DNS_DETAIL_FALLBACK_OFF -> "dns_recovered"
            else -> "dns_tamper"
        }
        DeviceEvents.raise(kind, detail = detail)
    }

    /** True (and stamps [key]) when at least [intervalMs] passed since the last stamp. */
    private fun debounce(key: String, intervalMs: Long): Boolean {
        // Wall-clock time, because the stamps persist in prefs across reboots and elapsedRealtime
        // restarts at boot. A clock set backwards makes the difference negative, which suppresses
        // reports until the clock passes the stamp. A stamp of 0 (unset) always lets the first
        // call through.
        val now = System.currentTimeMillis()
        try {
            if (now - migrationPrefs.getLong(key, 0L) < intervalMs) return false
            migrationPrefs.edit().putLong(key, now).apply()
        } catch (e: Exception) {
            Log.e(TAG, "Debounce read failed for $key", e)
        }
        return true
    }

    /** Whether the hidden sweep has not yet run for [signature]. */
    fun hiddenSweepDue(signature: Int): Boolean =
        migrationPrefs.getInt(HIDDEN_SWEEP_SIG_KEY, 0) != signature

    /** Records that the hidden sweep ran for [signature]. */
    fun stampHiddenSweep(signature: Int) {
        migrationPrefs.edit().putInt(HIDDEN_SWEEP_SIG_KEY, signature).apply()
    }

    /** Clears Device Owner; true when we no longer are (or never were) Device Owner. */
    fun clearDeviceOwner(): Boolean {
        if (!isDeviceOwner()) return true
        return try {
            // clearDeviceOwnerApp returns nothing, so the owner state is read again to confirm it
            // was released.
            devicePolicyManager.clearDeviceOwnerApp(context.packageName)
            val stillOwner = devicePolicyManager.isDeviceOwnerApp(context.packageName)
            !stillOwner
        } catch (e: Exception) {
            Log.e(TAG, "Could not clear Device Owner", e)
            false
        }
    }

    private fun userManager(): UserManager =
        context.getSystemService(Context.USER_SERVICE) as UserManager

    companion object {
        private const val BASELINE_POLICY_VERSION_KEY = "baseline_policy_version"
        private const val BASELINE_VERSION_KEY = "baseline_version"
        private const val BUILD_VANILLA_ICE_CREAM = Build.VERSION_CODES.VANILLA_ICE_CREAM
        private const val DNS_ALERT_AT_KEY = "dns_unenforced_alert_at"
        /**
         * 3 600 000 ms is one hour; the stuck and tamper intervals below (600 000 ms) are ten
         * minutes.
         */
        private const val DNS_ALERT_INTERVAL_MS = 3_600_000L
        const val DNS_DETAIL_FALLBACK_OFF = "fallback_off"
        const val DNS_DETAIL_FALLBACK_ON = "fallback_on"
        const val DNS_DETAIL_HAND_EDIT = "hand_edit"
        const val DNS_DETAIL_HTTP_PROXY = "http_proxy"
        const val DNS_DETAIL_RECOVERED = "validation_recovered"
        const val DNS_DETAIL_STUCK = "validation_stuck"
        const val DNS_DETAIL_UNENFORCED = "unenforced"
        const val DNS_DETAIL_UNRECOVERED = "validation_unrecovered"
        const val DNS_DETAIL_VPN_REFUSED = "vpn_suspend_refused"
        private const val DNS_STUCK_AT_KEY = "dns_stuck_alert_at"
        private const val DNS_STUCK_INTERVAL_MS = 600_000L
        private const val DNS_TAMPER_AT_KEY = "dns_tamper_alert_at"
        private const val DNS_TAMPER_INTERVAL_MS = 600_000L
        private const val HIDDEN_SWEEP_SIG_KEY = "hidden_sweep_signature"
        private const val LAST_MONOCHROME_SDK = Build.VERSION_CODES.P
        private const val MIN_REARM_INTERVAL_MS = 60_000L
        private const val MIN_REPIN_INTERVAL_MS = 2000L
        private const val MIN_STALE_DNS_NUDGE_MS = 60_000L
        private const val MODE_OFF = "off"
        private const val ORGANIZATION_ID = "obtalio"
        private const val ORGANIZATION_ID_SET_KEY = "organization_id_set"
        const val PLATFORM_PACKAGE = "android"
        private const val PLAY_STORE_PACKAGE = "com.android.vending"
        private const val PROXY_ALERT_AT_KEY = "proxy_alert_at"
        private const val PROXY_ALERT_INTERVAL_MS = 3_600_000L
        private const val REARM_DIP_MS = 300L
        private const val RESTRICTION_ADD_CLONE_PROFILE = "no_add_clone_profile"
        private const val RESTRICTION_ADD_PRIVATE_PROFILE = "no_add_private_profile"
        private const val SELF_WRITE_GRACE_MS = 3_000L
        private const val TAG = "AdultsDeviceOwner"

        /**
         * These are held only in memory. After a process restart, the first proxy or enforcement
         * failure reports at once, whatever the stored debounce says.
         */
        @Volatile private var wasProxied = false
        @Volatile private var wasUnenforced = false

        private val WEBVIEW_PROVIDER_PACKAGES = setOf(
            "com.google.android.webview",
            "com.android.webview",
            "com.google.android.webview.beta",
            "com.google.android.webview.dev",
            "com.google.android.webview.canary",
            "com.huawei.webview",
            "com.hihonor.webview"
        )

        private val MONOCHROME_PROVIDER_PACKAGES = setOf(
            "com.android.chrome",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.chrome.canary"
        )

        private val WEBVIEW_PROVIDER_PREFIXES = listOf("com.google.android.trichromelibrary")

        private val APP_STORE_PACKAGES = setOf(
            PLAY_STORE_PACKAGE,           // Google Play Store
            "com.xiaomi.mipicks",         // Xiaomi GetApps
            "com.heytap.market",          // OPPO / OnePlus market
            "com.oppo.market",            // legacy OPPO market package
            "com.vivo.appstore",          // vivo store
            "com.bbk.appstore",
            "com.sec.android.app.samsungapps", // Samsung Galaxy Store
            "com.huawei.appmarket"        // Huawei AppGallery
        )

        /**
         * clearAllManagedRestrictions clears this list and protectionProven checks it. A
         * restriction set elsewhere but missing here survives clearing.
         */
        val MANAGED_RESTRICTIONS = listOf(
            UserManager.DISALLOW_FACTORY_RESET,
            UserManager.DISALLOW_SAFE_BOOT,
            UserManager.DISALLOW_DEBUGGING_FEATURES,
            UserManager.DISALLOW_CONFIG_DATE_TIME,
            UserManager.DISALLOW_ADD_USER,
            UserManager.DISALLOW_REMOVE_USER,
            UserManager.DISALLOW_USER_SWITCH,
            UserManager.DISALLOW_ADD_MANAGED_PROFILE,
            RESTRICTION_ADD_CLONE_PROFILE,
            RESTRICTION_ADD_PRIVATE_PROFILE,
            UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES,
            UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY,
            UserManager.DISALLOW_INSTALL_APPS,
            UserManager.DISALLOW_CONFIG_VPN,
            UserManager.DISALLOW_CONFIG_PRIVATE_DNS,
            UserManager.DISALLOW_ADJUST_VOLUME,
            UserManager.DISALLOW_CREATE_WINDOWS,
            UserManager.DISALLOW_OUTGOING_CALLS
        )

        // Start one interval in the past so the first call is never throttled.
        @Volatile private var lastRearmAt = -MIN_REARM_INTERVAL_MS
        @Volatile private var lastStaleDnsNudgeAt = -MIN_STALE_DNS_NUDGE_MS
        @Volatile private var lastHostRepinAt = -MIN_REPIN_INTERVAL_MS
        @Volatile private var lastSelfWriteAt = -SELF_WRITE_GRACE_MS

        // Serialises the host re-pin in [ensurePrivateDnsHostPinned].
        private val repinLock = Any()

        // The last refused set, so a refusal is logged and reported only when it changes.
        @Volatile private var lastVpnSuspendRefusal: Set<String> = emptySet()

        // Serialises [ensureBaselineApplied].
        private val baselineLock = Any()

        /** The managed restrictions not in [keep]. */
        internal fun restrictionsToClear(keep: Set<String> = emptySet()): List<String> =
            MANAGED_RESTRICTIONS.filter { it !in keep }

        /** Whether [own] proves protection over the managed restrictions minus [ignore]. */
        internal fun protectionProven(own: Set<String>, ignore: Set<String>): Boolean =
            ProtectionEvidence.proves(own, MANAGED_RESTRICTIONS - ignore)

        /** [installed] without the platform package. */
        fun releasable(installed: Collection<String>): List<String> =
            installed.filter { it != PLATFORM_PACKAGE }
    }
}
