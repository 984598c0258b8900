/*
 * Produces a hex HMAC-SHA256 of a device identifier, keyed with the configured hardware HMAC key.
 * compute reads the key from the engine config, then rawIdentity picks the enrollment-specific id
 * on Android 12 and later or the build serial below it, and hmacHex digests it. Each stage returns
 * null on a missing key, an unreadable or blank id, or a crypto failure, and compute passes that
 * null on.
 */
package com.obtalio.core.engine.identity

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import android.util.Log
import com.obtalio.core.engine.EngineConfigHolder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * One-way device hardware fingerprint: an HMAC of the enrollment-specific id
 * or the legacy serial, so the cleartext id is never sent.
 */
object HardwareIdentity {

    private const val TAG = "AdultsHardwareId"
    private const val HMAC_ALGORITHM = "HmacSHA256"
    private const val UNKNOWN_SERIAL = "unknown"

    /**
     * Returns the hardware fingerprint, or null when there is no key in this
     * build or the identity cannot be read.
     */
    fun compute(context: Context): String? {
        val config = EngineConfigHolder.current()
        val key = config?.hardwareHmacKey.orEmpty()
        if (key.isEmpty()) {
            Log.w(TAG, "No HARDWARE_HMAC_KEY in this build - sending a null hardware hash")
            return null
        }

        val raw = rawIdentity(context) ?: return null

        return hmacHex(msg = raw, key = key)
    }

    private fun rawIdentity(context: Context): String? = try {
        val id = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            enrollmentSpecificId(context)
        } else {
            legacySerial()
        }
        // Trims the id and treats a blank value or the literal "unknown" in any case as no
        // identity.
        id?.trim()?.takeUnless { it.isEmpty() || it.equals(UNKNOWN_SERIAL, ignoreCase = true) }
    } catch (t: Exception) {
        Log.w(TAG, "Could not read a hardware identity: ${t.javaClass.simpleName}")
        null
    }

    // Android 12+: the enrollment-specific id; it is empty when no
    // organization id was set.
    private fun enrollmentSpecificId(context: Context): String? {
        val dpm = context.getSystemService(DevicePolicyManager::class.java) ?: return null
        return dpm.enrollmentSpecificId.also {
            if (it.isEmpty()) {
                Log.w(TAG, "Empty enrollment id - is the organization id set?")
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun legacySerial(): String? = try {
        // Throws SecurityException when the app lacks the permission to read the serial; that case
        // is logged and yields null.
        Build.getSerial()
    } catch (_: SecurityException) {
        Log.w(TAG, "No READ_PHONE_STATE for the serial")
        null
    }

    private fun hmacHex(msg: String, key: String): String? {
        return try {
            val mac = Mac.getInstance(HMAC_ALGORITHM)
            // Both key and message are UTF-8 encoded; the 32-byte SHA-256 MAC becomes 64 lowercase
            // hex characters.
            mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), HMAC_ALGORITHM))
            mac.doFinal(msg.toByteArray(Charsets.UTF_8)).toHex()
        } catch (t: Exception) {
            Log.e(TAG, "Could not compute the hardware hash", t)
            null
        }
    }

    private const val HEX_DIGITS = "0123456789abcdef"

    private fun ByteArray.toHex(): String {
        val out = StringBuilder(size * 2)
        for (byte in this) {
            // Masking with 0xFF turns a signed byte into 0..255; for example byte -1 becomes 255,
            // written as 'f' from v ushr 4 = 15 and 'f' from v and 0x0F = 15.
            val v = byte.toInt() and 0xFF
            out.append(HEX_DIGITS[v ushr 4])
            out.append(HEX_DIGITS[v and 0x0F])
        }
        return out.toString()
    }
}
