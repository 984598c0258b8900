package com.obtalio.children.sync

import android.util.Log
import com.obtalio.children.data.ChildDashboardCache
import com.obtalio.children.network.ChildOnboardBody
import com.obtalio.children.network.ChildProfilePatch
import com.obtalio.children.network.ChildrenApi
import com.obtalio.core.data.TokenStore
import com.obtalio.core.network.ApiCall
import com.obtalio.core.network.ApiResult
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Makes the child's account exist.
 */
@Singleton
class ChildIdentity @Inject constructor(
    private val api: ChildrenApi,
    private val tokens: TokenStore,
    private val cache: ChildDashboardCache,
    private val lapse: ChildLapseStore,
    private val checkin: ChildCheckinBootstrap,
    private val coordinator: ChildSyncCoordinator,
) {

    sealed interface Outcome {
        /** Account made. */
        data object Created : Outcome
        /** An account already exists. */
        data object AccountExists : Outcome
        /** Onboarding did not complete. */
        data object Failed : Outcome
    }

    /**
     * Name and email are trimmed before sending, and the avatar may be null. Created is returned
     * only after the server accepted the account and the local state was reset.
     */
    suspend fun onboard(name: String, email: String, avatarPng: ByteArray?): Outcome {
        // A null device id ends onboarding with Failed before any network call is made.
        val deviceId = checkin.resolveDeviceId() ?: run {
            Log.e(TAG, "No ANDROID_ID - cannot onboard this device")
            return Outcome.Failed
        }
        val identity = checkin.body(deviceId)

        // ApiCall.execute wraps the request and returns an ApiResult, which is checked below.
        val result = ApiCall.execute {
            api.onboard(
                ChildOnboardBody(
                    deviceId = deviceId,
                    deviceBrand = identity.brand,
                    deviceManufacturer = identity.manufacturer,
                    deviceModel = identity.model,
                    deviceOsVersion = identity.osRelease,
                    deviceApiLevel = identity.osVersion,
                    name = name.trim(),
                    email = email.trim(),
                ),
            )
        }

        // Only Success falls through to the code below. Refused is handled by status, and every
        // other result is logged and returns Failed.
        when (result) {
            // 409 means the account already exists; any other refusal is a plain failure.
            is ApiResult.Refused -> return if (result.httpStatus == HTTP_CONFLICT) Outcome.AccountExists else Outcome.Failed
            is ApiResult.Success -> {}
            else -> {
                Log.d(TAG, "Onboard did not complete: $result")
                return Outcome.Failed
            }
        }

        // Here result is known to be Success, so its value holds the issued token.
        val t = result.value
        // Token, device id and registered flag are all written before any later call runs.
        tokens.setDeviceToken(t.token)
        tokens.setDeviceId(deviceId)
        tokens.setRegistered(true)
        // Clearing the stored policy etag stops a tag kept from earlier from carrying over.
        tokens.setPolicyEtag(null)
        // The lapse store and dashboard cache are emptied so data from before onboarding does not
        // survive.
        lapse.clear()
        cache.clear()

        // This runs after the tokens are saved, and any problem it hits still leaves Created as
        // the outcome.
        uploadAvatar(avatarPng)
        coordinator.requestImmediateSync()
        return Outcome.Created
    }

    /**
     * Best effort: a photo that fails to upload does not fail onboarding.
     */
    private suspend fun uploadAvatar(avatarPng: ByteArray?) {
        // A null from encode, for example with no photo, skips the upload.
        val avatar = ChildAvatar.encode(avatarPng) ?: return
        try {
            // The ApiResult is discarded, so a refused upload is ignored as quietly as a thrown
            // one.
            ApiCall.execute { api.patchProfile(ChildProfilePatch(avatarB64 = avatar)) }
        } catch (e: Exception) {
            Log.d(TAG, "The profile photo did not upload; the account is fine", e)
        }
    }

    private companion object {
        const val TAG = "ChildIdentity"
        const val HTTP_CONFLICT = 409
    }
}
