package com.obtalio.core.network.interceptor

import android.content.Context
import android.util.Log
import com.obtalio.core.data.prefs.ClockAnchorStore
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Remembers the moment the server stamped a response, expressed on THIS device's clock.
 *
 * Deliberately passive: it adds no call, no header, no timeout - it reads the `Date` header of
 * responses the app was making anyway.
 *
 * A response without a `Date` header is skipped and is not an error.
 *
 * 304 is accepted alongside success.
 *
 * ### The boot count
 *
 * Read lazily, once, on first use, and cached for the life of the interceptor.
 */
class ServerClockInterceptor(
    private val context: Context,
    private val anchors: ClockAnchorStore,
) : Interceptor {

  /**
   * Because the value is cached, a reboot during this interceptor's life is not seen, and every
   * anchor carries the count from first use.
   */
  private val bootCount by lazy { DeviceProtectedPrefs.bootCount(context.applicationContext) }

  override fun intercept(chain: Interceptor.Chain): Response {
    val response = chain.proceed(chain.request())
    // Error responses never move the anchor, even when they carry a Date.
    if (response.isSuccessful || response.code == HTTP_NOT_MODIFIED) {
      try {
        // The device clock is sampled after the response arrived, so the anchor lags the server
        // stamp by transit time. Date also has only one-second resolution.
        response.headers.getDate("Date")?.let { adultsClock ->
          anchors.anchor(
              serverTimeMs = adultsClock.time,
              wallNowMs = System.currentTimeMillis(),
              bootCount = bootCount,
          )
        }
      } catch (e: Exception) {
        // Failing to record the anchor must not fail the request.
        Log.d(TAG, "Could not record the server clock", e)
      }
    }
    return response
  }

  private companion object {
    const val TAG = "AdultsServerClock"
    const val HTTP_NOT_MODIFIED = 304
  }
}
