package com.obtalio.children.sync

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import com.obtalio.children.network.ChildCheckinBody
import com.obtalio.children.network.ChildrenApi
import com.obtalio.core.data.TokenStore
import com.obtalio.core.network.ApiCall
import com.obtalio.core.network.ApiResult
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The check-in engine: identifies this phone by its `ANDROID_ID`, trades it
 * for a device token at check-in, and persists the result.
 *
 * Bootstrap is serialized behind a single mutex, so two concurrent callers
 * cannot both see "no token" and check in twice.
 */
@Singleton
class ChildCheckinBootstrap @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: ChildrenApi,
    private val tokens: TokenStore,
) {
    private val mutex = Mutex()
    @Volatile
    private var nextAttemptAtElapsed = 0L

    suspend fun ensureToken(): Boolean = mutex.withLock {
        // A blank token counts as missing. Any non-blank token returns true without a network
        // call.
        if (!tokens.currentToken().isNullOrBlank()) return@withLock true
        // Uses elapsedRealtime, so changing the wall clock neither shortens nor extends the wait.
        // At 0, any attempt is allowed.
        if (SystemClock.elapsedRealtime() < nextAttemptAtElapsed) return@withLock false

        val deviceId = resolveDeviceId() ?: run {
            Log.e(TAG, "No ANDROID_ID - cannot bootstrap this device")
            backOff()
            return@withLock false
        }
        when (val result = ApiCall.execute { api.checkin(body(deviceId)) }) {
            is ApiResult.Success -> {
                tokens.setDeviceToken(result.value.token)
                tokens.setDeviceId(deviceId)
                // Registration state comes from the backend's answer.
                tokens.setRegistered(result.value.registered)
                // Clears the back-off so a later lost token can check in at once.
                nextAttemptAtElapsed = 0L
                Log.i(TAG, "Bootstrapped, registered=${result.value.registered}")
                true
            }
            // The backend refuses to mint another token for this phone, so the
            // attempt is logged loudly and backed off.
            ApiResult.Unauthorized -> {
                Log.e(TAG, "Check-in refused: this phone already holds a token this install lost")
                backOff()
                false
            }
            is ApiResult.Refused -> {
                Log.e(TAG, "Check-in refused: ${result.rawCode}")
                backOff()
                false
            }
            else -> {
                // Every other result also backs off, so failures of any kind are retried at most
                // once per interval.
                backOff()
                false
            }
        }
    }

    /**
     * A bearer this phone attached to a casting call was refused (401); checks
     * in again under the mutex to get a fresh bearer and persists it.
     */
    suspend fun reissue(): Reissue = mutex.withLock {
        // Unlike ensureToken, this path neither checks nor updates the back-off window.
        val outcome = reissueBearer(
            storedToken = tokens.currentToken(),
            deviceId = resolveDeviceId(),
            checkin = { deviceId -> ApiCall.execute { api.checkin(body(deviceId)) } },
            adopt = { result, deviceId ->
                tokens.setDeviceToken(result.token)
                tokens.setDeviceId(deviceId)
                tokens.setRegistered(result.registered)
            },
        )
        if (outcome == Reissue.REISSUED) Log.i(TAG, "Bearer re-issued after a refusal")
        else Log.w(TAG, "Check-in with the refused bearer: $outcome")
        outcome
    }

    // One check-in body, shared by both check-in paths.
    fun body(deviceId: String) = ChildCheckinBody(
        deviceId = deviceId,
        brand = Build.BRAND,
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
        osRelease = Build.VERSION.RELEASE,
        osVersion = Build.VERSION.SDK_INT,
    )

    suspend fun resolveDeviceId(): String? {
        // A stored device id wins over ANDROID_ID, so later check-ins send the same id the token
        // was issued for.
        tokens.currentDeviceId()?.takeIf { it.isNotBlank() }?.let { return it }
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            Log.e(TAG, "Could not read ANDROID_ID", e)
            null
        }
    }

    /**
     * Delays the next check-in attempt by [RETRY_INTERVAL_MS] after a failure.
     */
    private fun backOff() {
        // Example: if elapsedRealtime is 100_000, ensureToken returns false until it reaches
        // 130_000.
        nextAttemptAtElapsed = SystemClock.elapsedRealtime() + RETRY_INTERVAL_MS
    }

    private companion object {
        const val TAG = "ChildCheckin"
        const val RETRY_INTERVAL_MS = 30_000L
    }
}
