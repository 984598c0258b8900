package com.obtalio.core.network.interceptor

import android.util.Log
import com.obtalio.core.data.prefs.TeardownStore
import com.obtalio.core.network.ApiProduct
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Flags the device token as revoked when a request is answered 401.
 *
 * Deliberately dumb: it FLAGS, it does not act. The flag stays set until [clear] is called.
 *
 * The check-in route is exempted: its 401 is not taken as a refused token. A 401 after a
 * completed teardown is expected and is not flagged either.
 */
class RevokedTokenHandler(
    private val teardown: TeardownStore,
    private val product: ApiProduct,
) : Interceptor {

    private val revoked = AtomicBoolean(false)

    /** Path suffix of this product's check-in route, derived from [ApiProduct.devicePrefix]. */
    private val checkinSuffix = "/${product.devicePrefix}$CHECKIN_ROUTE"
    fun isRevoked(): Boolean = revoked.get()

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Only 401 counts; every other status, including 403, passes through without touching the
        // flag.
        if (response.code != HTTP_UNAUTHORIZED) return response
        // The suffix includes the LEADING slash, so only a whole path segment matches the route.
        if (chain.request().url.encodedPath.endsWith(checkinSuffix)) {
            return response
        }
        // Checked only after the route exemption. The response is always returned unchanged, so
        // setting the flag is the only side effect.
        if (teardown.done) {
            // After a completed teardown the token row is gone, so a 401 is expected.
            Log.d(TAG, "401 after a completed teardown - expected, the token row is gone")
            return response
        }
        // compareAndSet makes the warning log once per revocation, even when several parallel
        // calls get 401 at once.
        if (revoked.compareAndSet(false, true)) {
            Log.w(TAG, "Device token refused - the outbox stops until a bearer is vouched for")
        }
        return response
    }

    /** Resets the revoked flag. */
    fun clear() {
        revoked.set(false)
    }

    private companion object {
        const val TAG = "AdultsRevokedToken"
        const val HTTP_UNAUTHORIZED = 401
        const val CHECKIN_ROUTE = "checkin"
    }
}
