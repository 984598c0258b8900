package com.obtalio.children.sync

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.obtalio.children.policy.ChildProtectedPackages
import com.obtalio.core.data.db.entity.CommandSeenEntity
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.spi.EngineHooks
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * Executes the device-owner app commands `uninstall_app` and
 * `set_uninstall_blocked`. Each reads its target out of the command's
 * payload, checks it against the protection rules, runs it through
 * [DeviceOwnerManager] and reports a terminal `done`/`failed` [Outcome].
 *
 * Both commands are refused while a teardown is in progress or protection
 * is off, and never touch this app, any `com.obtalio.` package or anything in
 * the protected floor ([refusal], [blockRefusal]).
 *
 * An uninstall is only acked `done` once the package is actually gone; the
 * platform's result broadcast is awaited for at most
 * [UNINSTALL_RESULT_TIMEOUT_MS].
 */
@Singleton
class ChildAppCommands @Inject constructor(
    @ApplicationContext private val context: Context,
    private val deviceOwnerManager: DeviceOwnerManager,
) {
    /** Replay decision for an incoming command, from its recorded [CommandSeenEntity], if any. */
    sealed interface Delivery {
        object Run : Delivery

        /** Re-ack [outcome] instead of re-running. Null when no ack status was recorded. */
        data class Replay(val outcome: Outcome?) : Delivery
    }

    /** Terminal result of a command. */
    data class Outcome(val status: String, val detail: String?)

    /**
     * Run a `uninstall_app` command end to end: validate, refuse what must be
     * refused, and ask the platform to remove the package. Suspends until the
     * platform reports a result, the package turns out to be absent, or
     * [UNINSTALL_RESULT_TIMEOUT_MS] passes.
     */
    suspend fun uninstall(commandId: String, payload: JsonElement?): Outcome {
        val pkg = parsePackage(payload) ?: return failed(DETAIL_BAD_PAYLOAD)

        // Refuse during a teardown or while protection is off.
        uninstallRefusal(EngineHooks.teardown.inProgress(), EngineHooks.enforcing())
            ?.let { return failed(it) }
        /**
         * This check runs only after the teardown and protection refusals, so those reasons are
         * reported first.
         */
        if (!deviceOwnerManager.isDeviceOwner()) return failed(DETAIL_NOT_DEVICE_OWNER)

        /**
         * A package that is already gone acks done, so a duplicate or replayed uninstall still
         * succeeds.
         */
        val info = installedInfo(pkg) ?: return done(DETAIL_ALREADY_ABSENT)
        val providers = deviceOwnerManager.webViewProviderPackages()
        /**
         * The infix `and` binds tighter than `!=`, so this reads (flags and FLAG_SYSTEM) != 0.
         */
        val platformOwned = info.flags and ApplicationInfo.FLAG_SYSTEM != 0 ||
            deviceOwnerManager.isWebViewProvider(pkg, providers)
        refusal(pkg, context.packageName, protectedFloor(providers), platformOwned)?.let {
            return failed(it)
        }

        // An existing uninstall-block has to be lifted before the removal
        // can be requested.
        val wasBlocked = deviceOwnerManager.isPackageUninstallBlocked(pkg)
        /**
         * If the block cannot be lifted, no removal is requested at all.
         */
        if (wasBlocked && !deviceOwnerManager.setPackageUninstallBlocked(pkg, false)) {
            return failed(DETAIL_NOT_APPLIED)
        }

        val outcome = requestAndAwait(commandId, pkg)
        if (installedInfo(pkg) == null) {
            // The package being gone is what counts, whatever the result
            // broadcast said.
            Log.i(TAG, "uninstall_app $commandId: $pkg removed")
            return done(null)
        }

        // Not removed: restore the block lifted above, unless a teardown is
        // in progress.
        if (wasBlocked && !EngineHooks.teardown.inProgress()) {
            // The result is ignored because the command fails either way.
            deviceOwnerManager.setPackageUninstallBlocked(pkg, true)
        }
        Log.w(TAG, "uninstall_app $commandId: $pkg is still installed ($outcome)")
        return failed(outcome)
    }

    /**
     * Run a `set_uninstall_blocked` command end to end.
     *
     * Unlike [uninstall] this never waits for anything: setting the flag is a
     * single synchronous call, so the ack carries its real result.
     */
    fun setUninstallBlocked(payload: JsonElement?): Outcome {
        val pkg = parsePackage(payload) ?: return failed(DETAIL_BAD_PAYLOAD)
        // A JSON null or number has no booleanOrNull, so it is rejected as a bad payload.
        val blocked = parseBlocked(payload) ?: return failed(DETAIL_BAD_PAYLOAD)

        // Lifting a block (blocked = false) passes every check except the self check, even during
        // a teardown, while protection is off, or for a package that is absent.
        blockRefusal(
            pkg = pkg,
            selfPackage = context.packageName,
            blocked = blocked,
            tearingDown = EngineHooks.teardown.inProgress(),
            installed = installedInfo(pkg) != null,
            protecting = EngineHooks.enforcing(),
        )?.let { return failed(it) }

        // The refusal reasons above take precedence over the device-owner check.
        if (!deviceOwnerManager.isDeviceOwner()) return failed(DETAIL_NOT_DEVICE_OWNER)
        return if (deviceOwnerManager.setPackageUninstallBlocked(pkg, blocked)) done(null)
        else failed(DETAIL_NOT_APPLIED)
    }

    /**
     * Request the removal and wait, bounded by [UNINSTALL_RESULT_TIMEOUT_MS],
     * for the platform's result broadcast. The result action is per command
     * and the intent is restricted to this package.
     */
    private suspend fun requestAndAwait(commandId: String, pkg: String): String {
        // The action is unique per command, so two uninstalls in flight never receive each other's
        // result. For command "c1" it is the app's package name followed by
        // ".UNINSTALL_RESULT.c1".
        val resultAction = context.packageName + RESULT_ACTION_INFIX + commandId
        val receipt = CompletableDeferred<Intent>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) {
                // Only the first broadcast counts, because later complete calls leave the deferred
                // unchanged.
                receipt.complete(intent)
            }
        }
        // The receiver is registered before the removal is requested, so a result that arrives
        // quickly is not missed.
        if (!register(receiver, IntentFilter(resultAction))) return DETAIL_NOT_APPLIED

        var pending: PendingIntent? = null
        return try {
            // The platform fills the status extras into this intent, which is why it is mutable.
            // The request code comes from the command id, so a retry of the same command reuses
            // the same PendingIntent.
            pending = PendingIntent.getBroadcast(
                context,
                commandId.hashCode(),
                Intent(resultAction).setPackage(context.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
            )
            if (!deviceOwnerManager.requestUninstall(pkg, pending.intentSender)) {
                return DETAIL_NOT_APPLIED
            }
            // Without a result in time the command is reported as timed out
            // rather than left hanging.
            val intent = withTimeoutOrNull(UNINSTALL_RESULT_TIMEOUT_MS) { receipt.await() }
                ?: return DETAIL_TIMEOUT
            // Int.MIN_VALUE is not a PackageInstaller status, so a missing status extra is never
            // read as STATUS_SUCCESS (0).
            val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, STATUS_MISSING)
            // The detail is sanitised. For example, "status=-5:Blocked by policy!" becomes
            // "status=5:Blocked_by_policy", since whitespace turns into '_' and '-' and '!' are
            // dropped.
            when (status) {
                // The user still has to confirm, so the package is normally still installed and
                // the command acks failed with this detail.
                PackageInstaller.STATUS_PENDING_USER_ACTION -> DETAIL_PENDING_USER_ACTION
                else -> sanitise(
                    // The platform's own status and message, for the parent.
                    DETAIL_STATUS_PREFIX +
                        status +
                        ":" +
                        intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE).orEmpty(),
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled coroutine stops instead of being acked
            // as a failure.
            throw e
        } catch (e: Exception) {
            // A request that couldn't even be made is reported as a failure.
            Log.e(TAG, "uninstall_app $commandId: could not request the removal of $pkg", e)
            sanitise(e.javaClass.simpleName)
        } finally {
            // This runs on every path, including the timeout and the early return when the request
            // is refused.
            pending?.cancel()
            try {
                context.unregisterReceiver(receiver)
            } catch (e: Exception) {
                // Already unregistered — nothing to clean up.
                Log.d(TAG, "Uninstall result receiver already unregistered")
            }
        }
    }

    /**
     * A done outcome may carry no detail, while failed always carries one.
     */
    private fun done(detail: String?): Outcome = Outcome("done", detail)

    private fun failed(detail: String): Outcome = Outcome("failed", detail)

    private fun register(receiver: BroadcastReceiver, filter: IntentFilter): Boolean = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered as not exported, so only broadcasts from
            // within this app reach it. Older versions take no flag.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        true
    } catch (e: Exception) {
        Log.e(TAG, "Could not register the uninstall result receiver", e)
        false
    }

    /**
     * MATCH_UNINSTALLED_PACKAGES can return an entry for a package that is not installed for this
     * user. The FLAG_INSTALLED check treats such an entry as absent.
     */
    private fun installedInfo(pkg: String): ApplicationInfo? = try {
        context.packageManager
            .getApplicationInfo(pkg, PackageManager.MATCH_UNINSTALLED_PACKAGES)
            .takeIf { it.flags and ApplicationInfo.FLAG_INSTALLED != 0 }
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * The floor of what an app command may never remove, evaluated live from
     * [ChildProtectedPackages], the current IME and [providers] via
     * [removalFloor].
     */
    private fun protectedFloor(providers: Set<String>): Set<String> = removalFloor(
        floor = ChildProtectedPackages.resolve(context, false),
        currentIme = deviceOwnerManager.currentImePackage(),
        webViewProviders = providers,
        launchers = ChildProtectedPackages.homeLaunchers(context),
        platformLaunchers = ChildProtectedPackages.platformLaunchers(context),
    )

    companion object {
        private const val TAG = "ChildAppCommands"

        const val DETAIL_PENDING_USER_ACTION = "pending_user_action"
        const val DETAIL_STATUS_PREFIX = "status="
        const val DETAIL_TIMEOUT = "timeout"
        private const val STATUS_MISSING = Int.MIN_VALUE

        /** How long a command waits for the platform's uninstall result. */
        const val UNINSTALL_RESULT_TIMEOUT_MS = 30_000L

        /** Infix of the per-command result action. */
        private const val RESULT_ACTION_INFIX = ".UNINSTALL_RESULT."

        const val DETAIL_BAD_PAYLOAD = "bad_payload"
        const val DETAIL_NOT_APPLIED = "not_applied"
        const val DETAIL_NOT_DEVICE_OWNER = "not_device_owner"
        const val DETAIL_NOT_INSTALLED = "not_installed"
        const val DETAIL_ALREADY_ABSENT = "already_absent"
        const val DETAIL_PROTECTED = "protected_package"
        const val DETAIL_PROTECTION_OFF = "protection_off"
        const val DETAIL_TEARDOWN = "teardown_in_progress"

        /**
         * Dot-separated segments, each a letter followed by letters, digits
         * or underscores. Bounded by [PACKAGE_NAME_MAX] and matched against
         * the whole string.
         */
        private val PACKAGE_NAME =
            Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)*")

        // Longer names fail parsing even if they match the pattern.
        private const val PACKAGE_NAME_MAX = 255
        private const val OBTALIO_PREFIX = "com.obtalio."

        /** Maximum length of an acked detail. */
        private const val DETAIL_MAX = 200

        private const val PAYLOAD_PACKAGE = "package_name"
        private const val PAYLOAD_BLOCKED = "blocked"

        /** The `package_name` the command targets, or null if the payload has none usable. */
        fun parsePackage(payload: JsonElement?): String? {
            // A payload that is not an object, or that lacks the key, yields null.
            val value = (payload as? JsonObject)?.get(PAYLOAD_PACKAGE) as? JsonPrimitive
                ?: return null
            // Strict: a JSON number or boolean is not a package name.
            if (!value.isString) return null
            // The value is trimmed before matching, so " com.a.b " is accepted as "com.a.b".
            val candidate = value.content.trim()
            // A single segment such as "foo" also matches.
            if (candidate.length > PACKAGE_NAME_MAX || !PACKAGE_NAME.matches(candidate)) return null
            return candidate
        }

        /** The `blocked` the command asks for, or null if the payload has none usable. */
        fun parseBlocked(payload: JsonElement?): Boolean? {
            val value = (payload as? JsonObject)?.get(PAYLOAD_BLOCKED) as? JsonPrimitive
                ?: return null
            // Strict: the string "false" must never lift an uninstall-block.
            if (value.isString) return null
            return value.booleanOrNull
        }

        /**
         * Whether an incoming command replays a recorded outcome or runs. A
         * recorded command that is no longer `running` replays; anything
         * else runs.
         */
        fun delivery(recorded: CommandSeenEntity?): Delivery = when {
            // A command still recorded as running never finished its ack, so it runs again.
            recorded == null || recorded.ackState == "running" -> Delivery.Run
            else -> Delivery.Replay(
                recorded.ackStatus?.let { Outcome(it, recorded.ackDetail) },
            )
        }

        /**
         * Why a `set_uninstall_blocked` command must be refused, or null when
         * it may proceed. This app is never touched; blocking is refused
         * during a teardown, while protection is off, and for packages that
         * aren't installed.
         */
        fun blockRefusal(
            pkg: String,
            selfPackage: String,
            blocked: Boolean,
            tearingDown: Boolean,
            installed: Boolean,
            protecting: Boolean,
        ): String? = when {
            pkg == selfPackage -> DETAIL_PROTECTED
            // The order of these checks decides which reason is reported. A teardown wins over
            // protection being off, and both win over not_installed.
            blocked && tearingDown -> DETAIL_TEARDOWN
            blocked && !protecting -> DETAIL_PROTECTION_OFF
            blocked && !installed -> DETAIL_NOT_INSTALLED
            else -> null
        }

        /** Why an uninstall must not start at all, or null when it may. */
        fun uninstallRefusal(tearingDown: Boolean, protecting: Boolean): String? = when {
            tearingDown -> DETAIL_TEARDOWN
            !protecting -> DETAIL_PROTECTION_OFF
            else -> null
        }

        /**
         * Packages an app command may never remove: [floor], the platform
         * launchers (or [launchers] when there are none), the WebView
         * providers and the current IME.
         */
        fun removalFloor(
            floor: Set<String>,
            currentIme: String?,
            webViewProviders: Set<String>,
            launchers: Set<String>,
            platformLaunchers: Set<String>,
        ): Set<String> = floor +
            (platformLaunchers.takeIf { it.isNotEmpty() } ?: launchers) +
            webViewProviders +
            listOfNotNull(currentIme)

        /** Why [pkg] must be refused, or null when it may be removed. */
        fun refusal(
            pkg: String,
            selfPackage: String,
            floor: Set<String>,
            platformOwned: Boolean,
        ): String? = when {
            // Removing this app would leave the child without protection.
            pkg == selfPackage -> DETAIL_PROTECTED
            // This covers every package under the com.obtalio. prefix, not just this app.
            pkg.startsWith(OBTALIO_PREFIX) -> DETAIL_PROTECTED
            pkg in floor -> DETAIL_PROTECTED
            // System packages and WebView providers are refused even when they are outside the
            // floor.
            platformOwned -> DETAIL_PROTECTED
            else -> null
        }

        /**
         * Make a status message safe to ack: whitespace replaced by
         * underscores, anything but letters, digits and `_=:.` dropped, then
         * truncated to [DETAIL_MAX].
         */
        fun sanitise(detail: String): String = detail
            .map { if (it.isWhitespace()) '_' else it }
            .filter { it.isLetterOrDigit() || it == '_' || it == '=' || it == ':' || it == '.' }
            .joinToString("")
            .take(DETAIL_MAX)
    }
}
