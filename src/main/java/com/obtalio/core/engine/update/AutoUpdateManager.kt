package com.obtalio.core.engine.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.report.DeviceEvents
import com.obtalio.core.engine.spi.EngineHooks
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The self update of this app.
 *
 * Each pass polls the backend manifest, acts only on the entry naming this app through
 * [UpdateGate], downloads the APK, checks it against the installed package's signers and the
 * manifest's sha256, then commits a silent install session.
 *
 * The last refused update is kept on the device so a report the backend can never receive is not
 * the only place the news exists.
 */
object AutoUpdateManager {
    private const val TAG = "AdultsAutoUpdate"

    private const val PREFS_NAME = "obtalio_auto_update"

    // The moment of the last completed pass, kept on the device.
    private const val KEY_LAST_CHECK = "last_update_check"

    private const val KEY_RETRY_VERSION_PREFIX = "retry_version_"

    private const val KEY_RETRY_FAILURES_PREFIX = "retry_failures_"

    private const val KEY_RETRY_NEXT_PREFIX = "retry_next_"

    // Its own scope on the IO dispatcher; the supervisor keeps one failed child from cancelling it.
    private val updateScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Volatile
    private var cachedManifest: List<AppUpdate>? = null

    private var updateJob: Job? = null

    private lateinit var appContext: Context

    /**
     * lastRefusal checks this so a call before init returns null instead of touching the unset
     * lateinit appContext.
     */
    private var isInitialized = false

    @Volatile
    private var isRunning = false

    // The manifest's validators, sent back with each pass. A 304 means it did not change, and
    // parsing a JSON text that is bitwise the same is the waste this exists to avoid.
    @Volatile
    private var manifestEtag: String? = null

    @Volatile
    private var manifestLastModified: String? = null

    private const val HTTP_NOT_MODIFIED = 304

    // A failed manifest fetch is retried a few times with a short pause before the pass is
    // allowed to give up on the update.
    private const val MANIFEST_FETCH_ATTEMPTS = 3
    private const val MANIFEST_RETRY_DELAY_MS = 2_500L

    // So the failure recorded on the device cannot hold something a hostile manifest wrote there
    // at great length.
    private const val MAX_REASON_CHARS = 160

    /**
     * Both flags are requested. The newer one fills signingInfo and the deprecated one fills
     * info.signatures, which currentSignerDigests passes on as the legacy branch.
     */
    private const val SIGNER_FLAGS =
        PackageManager.GET_SIGNING_CERTIFICATES or
            @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES

    // The sentinel a conditional fetch hands back on a 304. A fresh instance, so only an identity
    // check matches it and no fetched body ever can.
    private val MANIFEST_UNCHANGED = String("<unchanged>".toCharArray())

    fun init(context: Context) {
        // The application context is kept so this object never holds on to an Activity.
        appContext = context.applicationContext
        isInitialized = true
    }

    /**
     * Starts the adult app's periodic update poll loop.
     */
    fun startPeriodicCheck() {
        // Cancels any earlier loop first, so calling this twice never leaves two loops polling.
        updateJob?.cancel()
        updateJob =
            updateScope.launch {
                Log.d(TAG, "Periodic update check started")
                while (isActive) {
                    try {
                        // Any exception from a pass is caught so the loop keeps going. The delay
                        // sits outside the try, so cancellation still ends the loop there.
                        checkAndUpdate()
                    } catch (e: Exception) {
                        Log.e(TAG, "Update check error", e)
                    }
                    // 60 minutes between the adult manifest checks
                    delay(60 * 60 * 1000L)
                }
            }
    }

    /**
     * Stops the periodic update check.
     */
    fun stopPeriodicCheck() {
        updateJob?.cancel()
        updateJob = null
    }

    private fun prefs(): SharedPreferences {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Defaults for a package never tried: version -1, zero failures, next attempt at 0 ms.
     */
    private fun retryState(packageName: String): UpdateRetry.State {
        val p = prefs()
        return UpdateRetry.State(
            p.getInt(KEY_RETRY_VERSION_PREFIX + packageName, -1),
            p.getInt(KEY_RETRY_FAILURES_PREFIX + packageName, 0),
            p.getLong(KEY_RETRY_NEXT_PREFIX + packageName, 0L),
        )
    }

    private fun saveRetryState(
        packageName: String,
        state: UpdateRetry.State,
    ) {
        prefs().edit()
            .putInt(KEY_RETRY_VERSION_PREFIX + packageName, state.versionCode)
            .putInt(KEY_RETRY_FAILURES_PREFIX + packageName, state.failures)
            .putLong(KEY_RETRY_NEXT_PREFIX + packageName, state.nextAttemptAtMs)
            .apply()
    }

    /**
     * One update pass: fetch the manifest, act on this app's own entry, note the time.
     */
    fun checkAndUpdate() {
        // Returns without work before init (appContext is not yet set), during teardown, or while
        // another pass runs. isRunning is cleared in the finally, so every early return below
        // still frees the next pass.
        if (!isInitialized || EngineHooks.teardown.inProgress() || isRunning) return
        isRunning = true

        try {
            val manifest = fetchManifest()
            if (manifest == null) {
                Log.d(TAG, "No apps.json this pass")
                return
            }

            // Act only on the entry naming THIS app.
            val self = UpdateGate.selfEntry(manifest, appContext.packageName)
            if (self != null) {
                try {
                    processSelf(self)
                } catch (e: Exception) {
                    Log.e(TAG, "Update failed for ${self.packageName}", e)
                }
            }
            // Written even when this app has no entry or processSelf threw, because that exception
            // is caught above. It is not written when no manifest was obtained.
            prefs().edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply()
        } catch (e: Exception) {
            Log.e(TAG, "Update pass failed", e)
        } finally {
            isRunning = false
        }
    }

    private fun processSelf(entry: AppUpdate) {
        // Without the installed code there is nothing to compare against, so nothing is acted on:
        // the safe answer to "is this newer" when it cannot be asked is always "no".
        val installed = installedSelf(withSigners = false) ?: return

        // Nothing to fetch at all when the entry is not newer, so a device that is already current
        // neither downloads a byte nor is counted as burning a pass.
        if (!UpdateGate.wantsDownload(entry, installed)) return

        // Backing off here is what keeps a permanent refusal from re-downloading the APK every
        // pass for as long as it stays in the manifest.
        val retry = retryState(entry.packageName)
        val now = System.currentTimeMillis()
        if (!UpdateRetry.mayTry(entry.versionCode, retry, now)) return

        Log.d(TAG, "${entry.packageName}: update ${installed.versionCode} to ${entry.versionCode}")

        // The signer digest is read only once there is capacity to act, because acting is the whole
        // reason it is wanted; reading it on a refused manifest entry buys nothing.
        val pinned = installedSelf(withSigners = true) ?: return

        val file =
            when (val download = downloadApk(entry.apkUrl, entry.packageName)) {
                is Download.Failed -> return failed(entry, "download " + download.reason)
                is Download.Done -> download.file
            }

        val verdict =
            try {
                // readCandidate may throw, for example while hashing the file. The catch turns
                // that into a refusal instead of letting it escape processSelf.
                UpdateGate.accept(readCandidate(file), pinned, entry.sha256)
            } catch (e: Exception) {
                // A file that cannot even be examined is no more installable for it.
                UpdateGate.Verdict.Refuse(UpdateGate.Refusal.NOT_AN_APK, "could not examine the file: $e")
            }

        if (verdict is UpdateGate.Verdict.Refuse) {
            // The refused file is deleted before recording, so a rejected APK never stays in the
            // cache.
            file.delete()
            recordRefusal(entry, verdict)
            return failed(entry, "refused ${verdict.why}: ${verdict.detail}")
        }

        // Say it out loud when the manifest withholds the leg that actually names the file.
        if (entry.sha256 == null) {
            Log.w(
                TAG,
                "${entry.packageName}: the manifest carries no sha256; signer checked alone",
            )
        }

        // Consume the attempt before handing over to PackageInstaller: otherwise a crash between
        // commit and result would leave the counter untouched and the retry could never advance.
        saveRetryState(
            entry.packageName,
            UpdateRetry.afterFailure(entry.versionCode, retryState(entry.packageName), System.currentTimeMillis()),
        )

        // installSilently deletes the APK and closes the session itself, whether or not the commit
        // succeeds.
        val installFailure = installSilently(entry.packageName, file)
        // Recorded as an attempt rather than an outcome: nothing here knows whether the commit
        // survives it.
        DeviceEvents.raise(
            "self_update",
            detail = "${entry.versionCode} ${installFailure ?: "install committed"}".take(160),
        )
    }

    // Schedules the next attempt and leaves a trace. Both matter: the schedule is what keeps a
    // permanent refusal from being re-downloaded every poll forever, and the trace is what a failed
    // update leaves behind once no report can be made.
    private fun failed(
        entry: AppUpdate,
        reason: String,
    ) {
        val state = UpdateRetry.afterFailure(entry.versionCode, retryState(entry.packageName), System.currentTimeMillis())
        saveRetryState(entry.packageName, state)
        val entryText = "${entry.versionCode} failure ${state.failures}/6: $reason"
        Log.w(TAG, "${entry.packageName}: $entryText")
        DeviceEvents.raise("self_update", detail = entryText.take(160))
    }

    private fun recordRefusal(
        entry: AppUpdate,
        verdict: UpdateGate.Verdict.Refuse,
    ) {
        val entryText = "${entry.versionCode} ${verdict.why}: ${verdict.detail}"
        Log.e(TAG, "${entry.packageName}: REFUSED $entryText")
        // Only the most recent refusal is kept, because each write replaces the previous text.
        prefs().edit().putString(KEY_LAST_REFUSAL, entryText).apply()
    }

    /**
     * The most recent update this device refused to install, or null. Written because a refused
     * update is otherwise invisible: there is no report to receive it.
     */
    fun lastRefusal(): String? = if (isInitialized) prefs().getString(KEY_LAST_REFUSAL, null) else null

    // Retries the manifest fetch a bounded number of times before giving up on this pass.
    // Only a missing config or manifest URL is NOT retried — that is a config fact that won't
    // change, so a silent return is correct. Failures INSIDE the fetch loop (offline, an HTTP
    // error, a dropped connection) are treated as transient and retried with a short fixed delay
    // before the pass is allowed to fail for real.
    private fun fetchManifest(): List<AppUpdate>? {
        val cfg = EngineConfigHolder.current() ?: return null
        val manifestUrl = cfg.updateManifestUrl ?: return null
        var text: String?
        var attempt = 0
        while (true) {
            // A conditional request is sent only once a manifest is cached. Without one, a 304
            // would leave nothing to return.
            text = httpGetString(manifestUrl, conditional = cachedManifest != null)
            when {
                // 304: our cached manifest from a previous pass is still valid.
                text === MANIFEST_UNCHANGED -> return cachedManifest
                // Got a non-null response — stop retrying and parse it.
                text != null -> break
                // null: a transient failure that merits a retry, unless all attempts are exhausted.
                ++attempt >= MANIFEST_FETCH_ATTEMPTS -> return null
                else -> {
                    // Short fixed-delay sleep before the next attempt.
                    try {
                        // This blocks the calling thread for the pause. Passes launched by
                        // startPeriodicCheck run on the IO dispatcher.
                        Thread.sleep(MANIFEST_RETRY_DELAY_MS)
                    } catch (_: InterruptedException) {
                        // Restores the interrupt flag the exception cleared, so the caller can
                        // still see it, then gives up on this pass.
                        Thread.currentThread().interrupt()
                        return null
                    }
                }
            }
        }

        // After the break, text is never null, so this return only satisfies the type. A manifest
        // that fails to parse returns null and leaves the previously cached one in place.
        val parsed = parseManifest(text ?: return null) ?: return null
        cachedManifest = parsed
        return parsed
    }

    fun parseManifest(json: String): List<AppUpdate>? {
        return try {
            val root = JSONObject(json)
            // A manifest without an "apps" array parses to an empty list, not null. The pass then
            // still completes and records its time.
            val arr = root.optJSONArray("apps") ?: return emptyList()
            val list = ArrayList<AppUpdate>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                // Trimmed, so a package made only of whitespace counts as empty and is skipped
                // below.
                val pkg = o.optString("package", "").trim()
                // -1 is the default when the key is missing or not a number, so such entries fail
                // the vc < 0 check.
                val vc = o.optInt("versionCode", -1)
                // A version with no package, or no version at all, orders nothing: it is not
                // an entry that parsed, it is noise that must not reach the version comparison.
                if (pkg.isEmpty() || vc < 0) continue
                // When "apk" is absent, the default is a relative path. downloadApk resolves it
                // against updateBaseUrl.
                list +=
                    AppUpdate(
                        packageName = pkg,
                        versionCode = vc,
                        versionName = o.optString("versionName", ""),
                        apkUrl = o.optString("apk", "/download/$pkg.apk").trim(),
                        sha256 = UpdateGate.manifestSha256(o.optString("sha256", "")),
                    )
            }
            list
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse apps.json", e)
            null
        }
    }

    private sealed interface Download {
        data class Done(val file: File) : Download

        data class Failed(val reason: String) : Download
    }

    private fun downloadApk(
        apkUrl: String,
        packageName: String,
    ): Download {
        // The APK location is resolved against the configured base and refused unless
        // UpdateUrls trusts it.
        val cfg = EngineConfigHolder.current() ?: return Download.Failed("no base")
        val baseUrl = cfg.updateBaseUrl ?: return Download.Failed("no base")
        val url =
            UpdateUrls.resolveTrusted(apkUrl, baseUrl)
                ?: run {
                    Log.e(TAG, "$packageName: refusing an APK from the untrusted URL '$apkUrl'")
                    return Download.Failed("untrusted url")
                }

        var conn: HttpURLConnection? = null
        try {
            // 300_000 ms is five minutes, against 10_000 ms for the manifest, since an APK is far
            // larger.
            conn = UpdateHttp.openGet(url, timeoutMs = 300_000)

            // Ask caches on the way not to serve a stored copy.
            conn.setRequestProperty("Cache-Control", "no-cache")

            val code = conn.responseCode

            if (UpdateHttp.isSuccess(code)) {
                // This is -1 when the server sends no Content-Length, so the length check below
                // applies only when it is positive.
                val expectedLen = conn.contentLengthLong
                val cacheDir = appContext.cacheDir
                // One fixed name per package, so a leftover file from an earlier pass is removed
                // first rather than appended to.
                val outFile = File(cacheDir, "update_$packageName.apk")
                if (outFile.exists()) outFile.delete()

                conn.inputStream.use { input ->
                    FileOutputStream(outFile).use { output ->
                        input.copyTo(output, bufferSize = 8 * 1024)
                    }
                }
                return when {
                    outFile.length() == 0L -> Download.Failed("empty")
                    // A Content-Length that disagrees with what arrived is a download that was cut
                    // off, and an install committed from it would refuse with nothing reported.
                    expectedLen > 0 && outFile.length() != expectedLen -> {
                        outFile.delete()
                        Download.Failed("short ${outFile.length()}/$expectedLen")
                    }
                    else -> Download.Done(outFile)
                }
            } else {
                Log.e(TAG, "$packageName: APK download HTTP $code")
                return Download.Failed("http $code")
            }
        } catch (e: Exception) {
            Log.e(TAG, "$packageName: error downloading the APK", e)
            return Download.Failed(e.javaClass.simpleName)
        } finally {
            // Disconnecting in the finally also releases the connection after an exception or a
            // short download.
            conn?.disconnect()
        }
    }

    // Writes the APK into a silent install session for this app's own package and commits it.
    // Returns null once committed, or a short failure text. The APK is deleted and the session
    // closed whatever the outcome.
    private fun installSilently(
        pkg: String,
        apkFile: File,
    ): String? {
        var session: PackageInstaller.Session? = null
        var sessionId = -1
        return try {
            val installer = appContext.packageManager.packageInstaller

            val params =
                PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL,
                ).apply {
                    setAppPackageName(pkg)
                    // setRequireUserAction exists from API 31 (S). Below that, the session is
                    // committed without the parameter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
                    }
                }
            sessionId = installer.createSession(params)
            session = installer.openSession(sessionId)

            session.openWrite("base.apk", 0, apkFile.length()).use { out ->
                FileInputStream(apkFile).use { its -> its.copyTo(out) }
                // Flushes the written bytes to storage before the stream closes and the session is
                // committed.
                session.fsync(out)
            }
            val intent =
                Intent(appContext, UpdateInstallReceiver::class.java).apply {
                    action = UpdateInstallReceiver.actionInstallResult
                }
            val pending =
                PendingIntent.getBroadcast(
                    appContext,
                    sessionId,
                    intent,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )

            session.commit(pending.intentSender)
            Log.d(TAG, "$pkg: install session committed (id=$sessionId)")
            // Null means only that the commit was handed over. The result arrives later as a
            // broadcast to UpdateInstallReceiver.
            null
        } catch (e: Exception) {
            Log.e(TAG, "$pkg: silent install failed", e)
            "install " + e.javaClass.simpleName
        } finally {
            // Deleted whatever the outcome. After a commit the session already holds its own copy
            // written through openWrite, so the cache file is no longer needed.
            apkFile.delete()
            try {
                session?.close()
            } catch (e: Exception) {
                Log.d(TAG, "Session close failed: ${e.message}")
            }
        }
    }

    private fun httpGetString(
        urlStr: String,
        conditional: Boolean,
    ): String? {
        var conn: HttpURLConnection? = null
        return try {
            conn = UpdateHttp.openGet(urlStr, timeoutMs = 10_000)
            conn.setRequestProperty("Cache-Control", "no-cache")
            if (conditional) {
                manifestEtag?.let { conn.setRequestProperty("If-None-Match", it) }
                manifestLastModified?.let { conn.setRequestProperty("If-Modified-Since", it) }
            }
            val code = conn.responseCode
            // A 304 is honoured only for a conditional request. Any other 304 falls through to the
            // success check.
            if (conditional && code == HTTP_NOT_MODIFIED) return MANIFEST_UNCHANGED
            if (UpdateHttp.isSuccess(code)) {
                // Capture validators so the next poll can send them back.
                manifestEtag = conn.getHeaderField("ETag")
                manifestLastModified = conn.getHeaderField("Last-Modified")
                BufferedReader(InputStreamReader(conn.inputStream)).use { it.readText() }
            } else {
                // A code that can never change on retry (404, 401, …) is indistinguishable from a
                // transient failure here.
                Log.d(TAG, "GET $urlStr answered HTTP $code")
                null
            }
        } catch (e: Exception) {
            // Offline or manifest temporarily unavailable is routine and self-corrects on the next pass.
            Log.e(TAG, "GET $urlStr failed", e)
            null
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * The code and package identity of the package that is actually installed, so neither the
     * comparison nor the signer check rests on anything a manifest says.
     */
    private fun installedSelf(withSigners: Boolean): UpdateGate.Installed? =
        try {
            // The signer legs are an IPC each, so they are read only when an update is actually
            // about to be acted on.
            val flags = if (withSigners) SIGNER_FLAGS else 0
            val info = appContext.packageManager.getPackageInfo(appContext.packageName, flags)
            UpdateGate.Installed(
                packageName = info.packageName,
                versionCode = info.longVersionCode,
                signerDigests = if (withSigners) currentSignerDigests(info, "installed") else emptySet(),
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error reading this app's own package", e)
            null
        }

    /** What the downloaded file claims to be, read by the platform. */
    private fun readCandidate(apkFile: File): UpdateGate.Candidate {
        // Returns null for a file the platform cannot read as an APK. The candidate then has no
        // package, version -1 and no signers, and UpdateGate judges that. The sha256 is still
        // computed from the file.
        val info = appContext.packageManager.getPackageArchiveInfo(apkFile.absolutePath, SIGNER_FLAGS)
        return UpdateGate.Candidate(
            packageName = info?.packageName,
            versionCode = info?.longVersionCode ?: -1,
            signerDigests = info?.let { currentSignerDigests(it, "file") } ?: emptySet(),
            // Streamed from the file the installer will commit, not from the copy in memory.
            sha256 = UpdateGate.sha256Hex(apkFile),
        )
    }

    /** The certificate digests that a package vouches for, through whichever branch it can vouch. */
    private fun currentSignerDigests(
        info: PackageInfo,
        what: String,
    ): Set<String> {
        val signingInfo = info.signingInfo
        val read =
            UpdateGate.readSigners(
                contentsSigners = signingInfo?.apkContentsSigners?.map { it.toByteArray() },
                hasMultipleSigners = signingInfo?.hasMultipleSigners() ?: false,
                certificateHistory = signingInfo?.signingCertificateHistory?.map { it.toByteArray() },
                legacySignatures = info.signatures?.map { it.toByteArray() },
            )
        // The SOURCE is logged, not the digests: a fingerprint is an intelligence fact, and which
        // branch produced it is the one piece of it that a failed update actually needs.
        Log.d(TAG, "signers of the $what package: ${read.digests.size} from ${read.source}")
        return read.digests
    }

    private const val KEY_LAST_REFUSAL = "last_refusal"

    /**
     * A manifest entry for one package.
     * [sha256] is the digest of the bytes that must arrive, and is null when the manifest withheld
     * it -- which the update path states out loud rather than silently losing its strongest leg.
     */
    data class AppUpdate(
        val packageName: String,
        val versionCode: Int,
        val versionName: String,
        val apkUrl: String,
        val sha256: String?,
    )
}
