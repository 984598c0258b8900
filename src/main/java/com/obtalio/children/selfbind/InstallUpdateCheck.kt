package com.obtalio.children.selfbind

import android.util.Log
import com.obtalio.children.ServerSetting
import com.obtalio.core.engine.update.AutoUpdateManager
import com.obtalio.core.engine.update.UpdateUrls
import java.net.HttpURLConnection
import java.net.URL

/**
 * Asks the published app list whether a newer version of this app is out.
 */
object InstallUpdateCheck {

    private const val TIMEOUT_MS = 10_000
    private const val TAG = "InstallUpdateCheck"

    /** An update worth installing, with its download URL resolved against the trusted origin. */
    data class Newer(val versionName: String, val url: String)

    /**
     * The published entry for this package, but only when its version
     * code is higher than ours and its download address resolves
     * against the trusted origin; null otherwise, and on any failure.
     */
    fun find(): Newer? {
        return try {
            val current = URL(ServerSetting.url("https://updates.example/download/apps.json")).openConnection() as HttpURLConnection
            val body = current.readAllOrNull() ?: return null
            val entry = AutoUpdateManager.parseManifest(body)
                ?.firstOrNull { it.packageName == "com.obtalio.children" }
                ?: return null
            // Equal version codes are not an update; only strictly higher ones pass.
            if (entry.versionCode <= 1000029) return null
            // If the download address does not resolve against the origin, no update is reported.
            val url = UpdateUrls.resolveTrusted(entry.apkUrl, ServerSetting.url("https://updates.example"))
                ?: return null
            Newer(entry.versionName, url)
        } catch (e: Exception) {
            Log.w(TAG, "Update check failed", e)
            null
        }
    }

    private fun HttpURLConnection.readAllOrNull(): String? {
        // These must be set before responseCode opens the connection.
        connectTimeout = TIMEOUT_MS
        readTimeout = TIMEOUT_MS
        // A redirect is not followed. Its 3xx status fails the HTTP_OK check and yields null.
        instanceFollowRedirects = false
        setRequestProperty("Cache-Control", "no-cache")
        return try {
            if (responseCode != HttpURLConnection.HTTP_OK) null
            else inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        } finally {
            // Disconnects on every path, including a non-OK status or a read failure.
            disconnect()
        }
    }
}
