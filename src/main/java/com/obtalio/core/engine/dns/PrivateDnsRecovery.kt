package com.obtalio.core.engine.dns

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.spi.EngineHooks

/**
 * Detects and recovers from a dead Private DNS ("Connected, no Internet").
 *
 * A network counts as stuck when Private DNS is active on our host, the
 * network has internet and is not a VPN, there is no captive portal, and
 * it is still not validated.
 *
 * Two tiers:
 *  0. Force a re-evaluation — `reportNetworkConnectivity`, on every attempt.
 *  1. Re-pin — `DeviceOwnerManager.rearmPrivateDns`, from the second
 *     attempt on.
 *
 * If our resolver does not answer and the fallback resolver does, the
 * fallback is switched on instead, and our resolver is re-checked
 * periodically until it answers again.
 *
 * Deliberately CONSERVATIVE:
 *  - A reading has to survive 20s before it counts as "stuck".
 *  - Rate-limited: at most 3 episodes per hour, then silent for 30 minutes.
 *
 * Only ever runs on the Device Owner build, and only while enforcement
 * is on.
 */
class PrivateDnsRecovery(
    private val context: Context,
    private val deviceOwnerManager: DeviceOwnerManager,
) {
    companion object {
        private const val TAG = "AdultsDnsRecovery"

        /** How long the stuck reading must survive before it counts. */
        private const val STUCK_GRACE_MS = 20_000L

        /**
         * Consecutive silent health-check probes tolerated before our
         * resolver is treated as down.
         */
        private const val SILENT_CHECKS_BEFORE_PROBE = 2

        /** Spacing between DNS-health probes while nothing is wrong. */
        private const val HEALTH_CHECK_MS = 60_000L

        /** Wait before each recovery attempt. */
        private val ATTEMPT_DELAYS_MS = longArrayOf(0L, 15_000L, 60_000L, 3 * 60_000L)

        /** Rate limit for recovery episodes, per hour. */
        private const val MAX_EPISODES_PER_WINDOW = 3
        private const val EPISODE_WINDOW_MS = 60L * 60_000L
        private const val COOLDOWN_MS = 30L * 60_000L

        /** How often our resolver is re-checked while on the fallback. */
        private const val RETURN_CHECK_MS = 5L * 60_000L
    }

    /**
     * Network callbacks and every posted task run on this one thread, which is why the state
     * fields below carry no locking.
     */
    private val thread = HandlerThread("obtalio-dns-recovery", Process.THREAD_PRIORITY_BACKGROUND)
    private var handler: Handler? = null
    private val connectivityManager: ConnectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /** elapsedRealtime() stamps of the recovery episodes in the last hour. */
    private val recentEpisodes = ArrayDeque<Long>()

    /**
     * stuckSinceMs of 0 means no grace timer is pending. A non-null episodeNetwork means an
     * episode is running.
     */
    private var cooldownUntilMs = 0L
    private var stuckSinceMs = 0L
    private var silentChecks = 0
    private var episodeNetwork: Network? = null
    private var attempts = 0
    /**
     * Set only once validation_stuck has been sent. It gates the follow-up report.
     */
    private var reportedStuck = false

    fun start() {
        // Off the Device Owner build nothing is registered or scheduled, so every other entry
        // point finds handler null and does nothing.
        if (!deviceOwnerManager.isDeviceOwner()) {
            return
        }
        try {
            // A Thread can be started only once. A second start() throws into the catch below and
            // registers nothing.
            thread.start()
            val looper = Handler(thread.looper)
            handler = looper
            // Default network only.
            connectivityManager.registerDefaultNetworkCallback(callback, looper)
            // The first resolver health tick comes 60 s after start.
            scheduleHealthCheck()
            Log.d(TAG, "Private DNS recovery watching the default network")
        } catch (e: Exception) {
            Log.e(TAG, "Could not start the Private DNS recovery watcher", e)
        }
    }

    fun stop() {
        try {
            // Unregister first so that no callback arrives after the handler is dropped.
            connectivityManager.unregisterNetworkCallback(callback)
        } catch (e: Exception) {
            Log.e(TAG, "Could not unregister the network callback", e)
        }
        handler?.removeCallbacksAndMessages(null)
        // A null handler turns later evaluate and schedule calls into no-ops.
        handler = null
        try {
            thread.quitSafely()
        } catch (e: Exception) {
            Log.e(TAG, "Could not stop the recovery thread", e)
        }
    }

    /**
     * Is Private DNS stuck on this network right now?
     *
     *  - Private DNS is active and its server is OUR host;
     *  - the network has internet (12) and is not a VPN (15);
     *  - there is no captive portal (17);
     *  - and it is NOT validated (16).
     */
    private fun isStuck(network: Network): Boolean {
        // With no pinned host there is nothing of ours to be stuck on.
        val expected = deviceOwnerManager.privateDnsHost() ?: return false
        val linkProperties = connectivityManager.getLinkProperties(network) ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return linkProperties.isPrivateDnsActive &&
            PrivateDnsPin.isOurResolver(expected, linkProperties.privateDnsServerName) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(15) &&
            !capabilities.hasCapability(17) &&
            !capabilities.hasCapability(16)
    }

    private fun evaluate(network: Network) {
        val loop = handler ?: return
        // While on the fallback no episodes start. The return check decides when to leave.
        if (!EngineHooks.enforcing() || DnsFallbackState.active) {
            return
        }
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // grace, window and cooldown stay correct.
        val now = SystemClock.elapsedRealtime()
        if (now < cooldownUntilMs) {
            return
        }
        val stuck = isStuck(network)
        val current = episodeNetwork
        if (!stuck) {
            if (current == network) {
                // recovered on this network
                endEpisode(recovered = true, report = true)
            }
            // This is reset even when a different network reads healthy, so a pending confirm then
            // finds 0 and gives up.
            stuckSinceMs = 0L
            return
        }
        if (current != null && current != network) {
            // A different network now looks stuck; drop the episode on the
            // old one without reporting it.
            endEpisode(recovered = false, report = false)
        }
        // Only the first stuck reading posts a confirm, so repeated callbacks during the grace
        // period don't stack timers.
        if (stuckSinceMs == 0L) {
            stuckSinceMs = now
            loop.postDelayed({ confirm(network) }, STUCK_GRACE_MS)
        }
    }

    private fun confirm(network: Network) {
        // An episode is already running, so this confirm is a duplicate.
        if (episodeNetwork != null) return
        if (stuckSinceMs == 0L || !isStuck(network)) {
            stuckSinceMs = 0L
            return
        }
        // When refused, the cooldown now blocks evaluate for 30 minutes. The grace stamp is
        // cleared, so the first stuck reading after the cooldown posts a fresh confirm.
        if (!admitEpisode()) {
            stuckSinceMs = 0L
            return
        }
        episodeNetwork = network
        attempts = 0
        // This is set before the fallback check. The fallback path ends the episode with no
        // follow-up report, leaving validation_stuck followed by fallback_on.
        reportedStuck = true
        Log.w(TAG, "Private DNS validation has been dead for ${STUCK_GRACE_MS}ms - recovering")
        deviceOwnerManager.reportDnsValidation("validation_stuck")
        if (!fallBackIfOurResolverIsDown()) {
            scheduleNextAttempt()
        }
    }

    /**
     * Our resolver is dead — float on the fallback rather than on no DNS
     * at all. Returns true when the switch happened.
     *
     * Switches only when our resolver does not answer AND the fallback
     * resolver does.
     */
    private fun fallBackIfOurResolverIsDown(): Boolean {
        val distro = EngineConfigHolder.current() ?: return false
        val spec = distro.dnsFallback ?: return false
        if (DnsFallbackState.active) return false
        val host = PrivateDnsHosts.primary(distro) ?: return false

        // If our resolver answers, the fault lies in validation or the pin, not the resolver, so
        // the re-pin tiers run instead.
        if (ResolverProbe.answers(spec.primaryAddress, host)) {
            return false
        }
        if (!ResolverProbe.answers(spec.fallbackAddress, spec.fallbackHost)) {
            return false
        }

        Log.w(TAG, "$host is down and ${spec.fallbackHost} answers - falling back")
        // The state flips before enforcing, so the enforce call runs with the fallback already
        // active.
        DnsFallbackState.activate()
        deviceOwnerManager.enforcePrivateDns()
        // This must come after activate(). endEpisode then arms the return check instead of the
        // health tick, and cancels any pending attempts.
        endEpisode(recovered = false, report = false)
        deviceOwnerManager.reportDnsValidation("fallback_on")
        return true
    }

    // ---- Base-client resolver health ------------------------------------

    /** Tick cadence of the health check. */
    private fun scheduleHealthCheck() {
        val loop = handler ?: return
        // With no fallback configured there is nothing to switch to, so ticking stops.
        if (hasNoFallback()) return
        // Keeps at most one pending tick.
        loop.removeCallbacks(healthCheck)
        loop.postDelayed(healthCheck, HEALTH_CHECK_MS)
    }

    private fun hasNoFallback(): Boolean = EngineConfigHolder.current()?.dnsFallback == null

    /**
     * Is the resolver the client is pinned to still answering?
     *
     * TWO misses in a row before trying the fallback.
     */
    private fun checkOurResolverAnswers() {
        try {
            // Only the active network.
            val network = connectivityManager.activeNetwork
            // Any of these means a miss must not count, so the streak restarts.
            if (!EngineHooks.enforcing() || DnsFallbackState.active || episodeNetwork != null || network == null) {
                silentChecks = 0
            } else if (DnsHealth.answers(network)) {
                silentChecks = 0
            } else {
                silentChecks += 1
                Log.w(TAG, "Pinned resolver silent ($silentChecks)")
                // Ticks are 60 s apart, so about 2 minutes of silence precede a probe. The counter
                // restarts, so the next probe needs two fresh misses.
                if (silentChecks >= SILENT_CHECKS_BEFORE_PROBE) {
                    silentChecks = 0
                    if (fallBackIfOurResolverIsDown()) {
                        // Returning skips the reschedule below, because endEpisode has already
                        // armed the return check.
                        return
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "DNS health check failed", e)
        }
        // This is also reached after an exception, so a throwing probe does not stop the ticking.
        scheduleHealthCheck()
    }

    // ---- Returning from the float ---------------------------------------

    private fun scheduleReturnCheck() {
        val loop = handler ?: return
        loop.removeCallbacks(returnCheck)
        loop.postDelayed(returnCheck, RETURN_CHECK_MS)
    }

    /** Leave the fallback once our resolver answers again. */
    private fun returnIfOurResolverAnswers() {
        if (!DnsFallbackState.active) return
        val distro = EngineConfigHolder.current()
        val host = distro?.let { PrivateDnsHosts.primary(it) }
        val spec = distro?.dnsFallback
        // The fallback is kept only when a probe actually fails. Missing config or host leaves it.
        if (host != null && spec != null && !ResolverProbe.answers(spec.primaryAddress, host)) {
            scheduleReturnCheck()
            return
        }
        Log.i(TAG, "Our resolver answers again - leaving the fallback")
        DnsFallbackState.deactivate()
        // With enforcement off, leaving the fallback does not re-pin.
        if (EngineHooks.enforcing()) {
            deviceOwnerManager.enforcePrivateDns()
        }
        deviceOwnerManager.reportDnsValidation("fallback_off")
        scheduleHealthCheck()
    }

    // ---- Rate limiting --------------------------------------------------

    private fun admitEpisode(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // The comparison is strict, so an episode exactly 60 minutes old still counts.
        while (recentEpisodes.isNotEmpty() && now - recentEpisodes.first() > EPISODE_WINDOW_MS) {
            recentEpisodes.removeFirst()
        }
        if (recentEpisodes.size >= MAX_EPISODES_PER_WINDOW) {
            // Example: episodes at 0, 10 and 20 min. A fourth confirmed at 25 min is refused, and
            // evaluate stays silent until 55 min.
            cooldownUntilMs = now + COOLDOWN_MS
            Log.w(TAG, "Too many stuck-DNS episodes this hour - silent for ${COOLDOWN_MS}ms")
            return false
        }
        recentEpisodes.addLast(now)
        return true
    }

    private fun scheduleNextAttempt() {
        val loop = handler ?: return
        // Example: attempts run at 0, 15, 75 and 255 s after confirm. Right after the fourth, the
        // episode ends as unrecovered.
        if (attempts >= ATTEMPT_DELAYS_MS.size) {
            // Out of attempts — stop rather than spin. The next network
            // change can start a fresh episode.
            endEpisode(recovered = false, report = true)
            return
        }
        val delay = ATTEMPT_DELAYS_MS[attempts]
        attempts++
        loop.postDelayed({ attempt() }, delay)
    }

    private fun attempt() {
        // The episode ended while this attempt was pending.
        val network = episodeNetwork ?: return
        if (!EngineHooks.enforcing()) {
            endEpisode(recovered = false, report = false)
            return
        }
        if (!isStuck(network)) {
            // Self-healed between attempts. Do not touch anything more.
            endEpisode(recovered = true, report = true)
            return
        }
        // Tier 0 goes FIRST, on every attempt.
        tier0ForceReevaluation(network)
        // Tier 1, from the second attempt on.
        if (attempts > 1) {
            // attempts was already incremented, so it reads 1 on the first run. Rearm runs on
            // attempts 2 to 4.
            val intact = deviceOwnerManager.rearmPrivateDns()
            Log.w(TAG, "Private DNS rearm attempt $attempts -> intact=$intact")
        }
        scheduleNextAttempt()
    }

    /**
     * Ask Android to re-evaluate the network's connectivity through the
     * public `reportNetworkConnectivity` call.
     */
    private fun tier0ForceReevaluation(network: Network) {
        try {
            connectivityManager.reportNetworkConnectivity(network, true)
        } catch (e: Exception) {
            Log.e(TAG, "Could not ask for a network re-evaluation", e)
        }
    }

    /**
     * Close the episode and — for an episode that actually RAN, and only
     * then — report what happened.
     *
     * The report is gated on [reportedStuck], so only an episode that sent
     * `validation_stuck` gets a follow-up.
     */
    private fun endEpisode(recovered: Boolean, report: Boolean) {
        val hadEpisode = episodeNetwork != null
        episodeNetwork = null
        stuckSinceMs = 0L
        attempts = 0
        // This cancels everything pending: confirm, attempts, and the health and return ticks.
        handler?.removeCallbacksAndMessages(null)
        // Clearing the loop also dropped the periodic check; hand it back —
        // to the return-watch when on the fallback.
        if (DnsFallbackState.active) scheduleReturnCheck() else scheduleHealthCheck()

        // A fallback switch from the health tick has no episode, so nothing is reported.
        if (hadEpisode && report && reportedStuck) {
            deviceOwnerManager.reportDnsValidation(
                if (recovered) {
                    "validation_recovered"
                } else {
                    "validation_unrecovered"
                }
            )
        }
        // Always cleared, so a later episode starts unreported.
        reportedStuck = false
    }

    /** Watches the default network. */
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            if (!EngineHooks.enforcing()) {
                return
            }
            // Re-pin the Private DNS host before evaluating the new network.
            try {
                // Re-pin before evaluating so that the reading reflects the pinned host. A failure
                // still lets evaluation run.
                deviceOwnerManager.ensurePrivateDnsHostPinned()
            } catch (e: Exception) {
                Log.e(TAG, "Could not re-pin the Private DNS on a new network", e)
            }
            evaluate(network)
        }

        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
            evaluate(network)
        }

        override fun onLinkPropertiesChanged(network: Network, props: LinkProperties) {
            evaluate(network)
        }

        override fun onLost(network: Network) {
            // Only the episode's own network matters. Other losses leave state alone.
            if (network == episodeNetwork) {
                // The network died with the episode.
                endEpisode(recovered = false, report = false)
            }
        }
    }

    /**
     * These Runnables are stable instances so that removeCallbacks finds and replaces the pending
     * one.
     */
    private val returnCheck = Runnable { returnIfOurResolverAnswers() }
    private val healthCheck = Runnable { checkOurResolverAnswers() }
}
