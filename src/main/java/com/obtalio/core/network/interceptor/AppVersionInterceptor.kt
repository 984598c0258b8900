package com.obtalio.core.network.interceptor

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stamps every request with the version of the app that is making it, in the
 * [HEADER] header.
 *
 * The value is the `versionCode`, not the `versionName`. When the app's own
 * package cannot be read, requests go out without the header.
 */
class AppVersionInterceptor(context: Context) : Interceptor {

    /**
     * Read on the first request, not at construction, then kept. A null from a failed lookup is
     * never retried, so every later request also goes without the header.
     */
    private val versionCode: String? by lazy { readVersionCode(context.applicationContext) }

    override fun intercept(chain: Interceptor.Chain): Response {
        val version = versionCode ?: return chain.proceed(chain.request())
        val request = chain.request().newBuilder().header(HEADER, version).build()
        return chain.proceed(request)
    }

    private fun readVersionCode(context: Context): String? =
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode needs API 28; the long is sent as its decimal string.
            info.longVersionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w(TAG, "Own package not found - requests go out without a version", e)
            null
        }

    private companion object {
        const val TAG = "ObtalioAppVersion"
        const val HEADER = "X-Obtalio-App-Version"
    }
}
