package com.obtalio.core.network.installlog

import android.content.Context
import android.os.Build
import android.util.Log
import com.obtalio.core.data.deviceProtected
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import com.obtalio.core.network.ObtalioApiRoutes
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The install and self-bind step log. Entries are kept on the device, one JSON object a line in
 * device-protected storage, until the backend has taken them with a POST to
 * `<baseUrl>install-log`:
 *
 * `{"app_version": "...", "device": "<maker> <model>", "sdk": 35,
 *   "entries": [{"at": <epoch ms>, "step": "...", "ok": true|false|null, "detail": "..."|null}]}`
 *
 * [step] needs no Context, so its entries wait in memory until [collectLog] (or [begin] /
 * [finish]) writes them out.
 */
object InstallLog {

    private const val TAG = "InstallLog"
    private const val PREFS = "install_log"
    private const val FILE = "install_log.jsonl"
    private const val KEY_BASE_URL = "base_url"
    private const val KEY_APP_VERSION = "app_version"
    private const val PATH = "install-log"

    /** Guards [unsaved] and the log file, so entries reach the file in the order they were made. */
    private val lock = Any()
    private val unsaved = ArrayList<String>()
    private val wake = Channel<Unit>(Channel.CONFLATED)
    private val sending = Mutex()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(ObtalioApiRoutes.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(ObtalioApiRoutes.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(ObtalioApiRoutes.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    /** Starts a run: remembers where and as which version to send, and logs a "begin" entry. */
    fun begin(context: Context, appVersion: String, baseUrl: String) {
        DeviceProtectedPrefs.open(context.applicationContext, PREFS).edit()
            .putString(KEY_APP_VERSION, appVersion)
            .putString(KEY_BASE_URL, baseUrl)
            .apply()
        add(entry("begin", null, null))
        save(context)
    }

    /** Writes each step to the device as it comes; never returns, so launch it on its own. */
    suspend fun collectLog(context: Context) {
        val app = context.applicationContext
        for (signal in wake) save(app)
    }

    /** Logs one step. [ok] is null when the step is neither a success nor a failure. */
    fun step(name: String, ok: Boolean?, detail: String? = null) {
        add(entry(name, ok, detail))
    }

    /** Ends the run with [outcome] and sends what the device holds. */
    fun finish(context: Context, outcome: String) {
        add(entry("finish", null, outcome))
        save(context)
        sendPendingInBackground(context)
    }

    /** Sends the entries kept on the device, off the calling thread. */
    fun sendPendingInBackground(context: Context) {
        val app = context.applicationContext
        scope.launch { sending.withLock { sendPending(app) } }
    }

    private fun entry(name: String, ok: Boolean?, detail: String?): String =
        buildJsonObject {
            put("at", System.currentTimeMillis())
            put("step", name)
            put("ok", ok)
            put("detail", detail)
        }.toString()

    private fun add(line: String) {
        synchronized(lock) { unsaved.add(line) }
        wake.trySend(Unit)
    }

    private fun file(context: Context): File = File(context.deviceProtected().filesDir, FILE)

    private fun save(context: Context) {
        synchronized(lock) {
            if (unsaved.isEmpty()) return
            try {
                file(context).appendText(unsaved.joinToString("") { it + "\n" })
                unsaved.clear()
            } catch (e: IOException) {
                // The entries stay in memory and are written with the next save.
                Log.w(TAG, "Could not write the install log", e)
            }
        }
    }

    private fun sendPending(context: Context) {
        val prefs = DeviceProtectedPrefs.open(context, PREFS)
        val url = prefs.getString(KEY_BASE_URL, null)?.toHttpUrlOrNull()
            ?.newBuilder()?.addPathSegment(PATH)?.build() ?: return
        save(context)
        val lines = synchronized(lock) {
            file(context).takeIf { it.exists() }?.readLines()?.filter { it.isNotBlank() }
        }
        if (lines.isNullOrEmpty()) return
        val body = buildJsonObject {
            put("app_version", prefs.getString(KEY_APP_VERSION, null))
            put("device", "${Build.MANUFACTURER} ${Build.MODEL}")
            put("sdk", Build.VERSION.SDK_INT)
            // A line that does not parse is left out of the body but still dropped once sent.
            put("entries", JsonArray(lines.mapNotNull { runCatching { Json.parseToJsonElement(it) }.getOrNull() }))
        }
        val request = Request.Builder()
            .url(url)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w(TAG, "Install log refused: ${response.code}")
                    return
                }
            }
        } catch (e: IOException) {
            Log.d(TAG, "Install log not sent, kept for later", e)
            return
        }
        // Only the lines just sent are dropped; entries written meanwhile stay for the next send.
        synchronized(lock) {
            try {
                val file = file(context)
                val rest = file.readLines().filter { it.isNotBlank() }.drop(lines.size)
                file.writeText(rest.joinToString("") { it + "\n" })
            } catch (e: IOException) {
                Log.w(TAG, "Could not trim the install log", e)
            }
        }
    }
}
