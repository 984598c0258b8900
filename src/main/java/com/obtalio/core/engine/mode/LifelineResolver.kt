package com.obtalio.core.engine.mode

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.Telephony
import android.telecom.TelecomManager
import android.util.Log
import com.obtalio.core.data.prefs.RenewalScreenStore
import com.obtalio.core.engine.policy.DeviceOwnerManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Works out which apps make up the lifeline: the tiles the lock screen draws, the
 * installed packages the kiosk lets through, and the parent's support number.
 *
 * Each role has a system default and an ordered list of candidates, of which only
 * installed packages survive; a role with no installed package is dropped rather than
 * filled with a package that cannot be launched. Lookup failures are logged, never thrown.
 *
 * The resolved [Lifeline] is memoised for [CACHE_MS] and rebuilt as soon as the store's
 * signature changes.
 */
@Singleton
class LifelineResolver @Inject constructor(
    @ApplicationContext private val context: Context,
    private val deviceOwnerManager: DeviceOwnerManager,
    private val store: RenewalScreenStore,
) {

    @Volatile private var cached: Lifeline? = null
    @Volatile private var cachedAtElapsed: Long = 0L
    @Volatile private var cachedSignature: Int = 0

    /**
     * The lifeline, reused for [CACHE_MS] while the store's signature is unchanged.
     */
    fun resolve(): Lifeline {
        // A store that throws reads as signature 0, so only CACHE_MS expiry or a later signature
        // change forces a rebuild.
        val signature = try {
            store.signature()
        } catch (e: Exception) {
            0
        }
        val now = SystemClock.elapsedRealtime()
        val hit = cached
        if (
            hit != null &&
            now - cachedAtElapsed < CACHE_MS &&
            signature == cachedSignature
        ) {
            return hit
        }

        val fresh = try {
            build()
        } catch (e: Exception) {
            // Fall back to the last good lifeline, or an empty one.
            Log.e(TAG, "Could not resolve the lifeline", e)
            // The fallback is cached with a fresh timestamp, so it is served for CACHE_MS before a
            // rebuild is tried.
            hit ?: Lifeline()
        }
        cached = fresh
        // The timestamp is taken after build, so CACHE_MS counts from when the build finished.
        // elapsedRealtime is not moved by wall-clock changes.
        cachedAtElapsed = SystemClock.elapsedRealtime()
        cachedSignature = signature
        return fresh
    }

    private fun build(): Lifeline {
        // This is capacity only. At most six tiles exist: two WhatsApp, dialer, SMS, contacts and
        // support.
        val tiles = ArrayList<LifelineTile>(TILE_COUNT)

        // One WhatsApp tile per installed flavour, in roster order.
        for (pkg in LIFELINE_ALWAYS) {
            if (isInstalled(pkg)) tiles += LifelineTile(ROLE_WHATSAPP, pkg)
        }

        firstInstalled(defaultDialer(), store.dialerCandidates)?.let {
            tiles += LifelineTile(ROLE_DIALER, it)
        }
        firstInstalled(defaultSms(), store.smsCandidates)?.let {
            tiles += LifelineTile(ROLE_SMS, it)
        }
        firstInstalled(defaultContacts(), store.contactsCandidates)?.let {
            tiles += LifelineTile(ROLE_CONTACTS, it)
        }

        // The support action needs a parent number AND a WhatsApp to open it in; with
        // either missing there is nothing honest to draw, so the tile does not exist
        // rather than existing as a press that goes nowhere.
        val support = store.supportWhatsapp?.let(::normaliseWhatsappNumber)
        // This is the first WhatsApp tile, so com.whatsapp serves the support link whenever it is
        // installed, and com.whatsapp.w4b only otherwise.
        val business = tiles.firstOrNull { it.role == ROLE_WHATSAPP }
        if (support != null && business != null) {
            tiles += LifelineTile(
                role = ROLE_SUPPORT,
                packageName = business.packageName,
                deepLink = WA_ME_PREFIX + support,
            )
        }

        // Kiosk-owned surfaces plus the in-call candidates, installed ones only.
        val allowed = buildSet {
            (store.kioskPackages + store.incallCandidates).filterTo(this, ::isInstalled)
        }

        // allowed is a set, so a package listed in both kiosk and in-call lists appears once.
        return Lifeline(
            tiles = tiles,
            lockTaskOnly = allowed,
            supportWhatsapp = support,
        )
    }

    /** First preferred package that is actually installed; null when none of them is. */
    private fun firstInstalled(preferred: String?, fallbacks: List<String>): String? {
        // The system default wins only if it is installed. Otherwise the first installed fallback
        // in list order is used, and an empty list gives null.
        if (preferred != null && isInstalled(preferred)) return preferred
        return fallbacks.firstOrNull(::isInstalled)
    }

    /**
     * The default dialer role holder, else whatever resolves `ACTION_DIAL`.
     */
    private fun defaultDialer(): String? = try {
        // The as? cast yields null instead of throwing. A null role holder falls through to
        // whatever resolves ACTION_DIAL.
        val telecom = context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager
        telecom?.defaultDialerPackage
            ?: deviceOwnerManager.resolvePackage(Intent(Intent.ACTION_DIAL))
    } catch (e: Exception) {
        // A missing role is expected on some devices, so this logs at debug and the dialer tile is
        // simply dropped.
        Log.d(TAG, "No dialer role holder", e)
        null
    }

    private fun defaultSms(): String? = try {
        Telephony.Sms.getDefaultSmsPackage(context)
    } catch (e: Exception) {
        Log.d(TAG, "No default SMS package", e)
        null
    }

    private fun defaultContacts(): String? = try {
        deviceOwnerManager.resolvePackage(
            Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI),
        )
    } catch (e: Exception) {
        Log.d(TAG, "No contacts handler", e)
        null
    }

    /** True when [packageName] is installed, by a raw `getApplicationInfo` lookup. */
    private fun isInstalled(packageName: String): Boolean =
        try {
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (e: Exception) {
            false
        }

    companion object {
        private const val TAG = "AdultsLifeline"

        const val ROLE_WHATSAPP = "whatsapp"
        const val ROLE_DIALER = "dialer"
        const val ROLE_SUPPORT = "support"
        const val ROLE_SMS = "sms"
        const val ROLE_CONTACTS = "contacts"

        /**
         * The apps offered regardless of the parent's settings, in order.
         */
        val LIFELINE_ALWAYS = listOf(
            "com.whatsapp",
            "com.whatsapp.w4b",
        )

        /** wa.me takes the number without the leading +: digits only, country code first. */
        private const val WA_ME_PREFIX = "https://wa.me/"

        /** Shortest number we will render as an action. */
        private const val MIN_E164_DIGITS = 8

        private const val TILE_COUNT = 6

        /** How long a resolved lifeline is reused. */
        private const val CACHE_MS = 60_000L

        /**
         * Keep only the digits of whatever a human typed; null when fewer than
         * [MIN_E164_DIGITS] remain. The result is exactly what `wa.me/<number>` wants.
         */
        fun normaliseWhatsappNumber(raw: String): String? {
            // isDigit is Unicode-aware, so digits from other scripts are kept as they stand.
            val digits = raw.filter { it.isDigit() }
            // For example, "050 123" keeps six digits and gives null, while "+1 (555) 010-99"
            // keeps nine and passes.
            return digits.takeIf { it.length >= MIN_E164_DIGITS }
        }

        /**
         * The intent that opens [tile]: its deep link pinned to the tile's package, else the
         * package's launch intent, both with `NEW_TASK`; null when neither can be built.
         */
        fun intentFor(context: Context, tile: LifelineTile): Intent? = try {
            // setPackage limits the link to the tile's own WhatsApp flavour. A package with no
            // launch activity gives null.
            tile.deepLink?.let {
                Intent(Intent.ACTION_VIEW, Uri.parse(it))
                    .setPackage(tile.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } ?: context.packageManager.getLaunchIntentForPackage(tile.packageName)
                ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } catch (e: Exception) {
            Log.e(TAG, "Could not build an intent for ${tile.packageName}", e)
            null
        }
    }
}
