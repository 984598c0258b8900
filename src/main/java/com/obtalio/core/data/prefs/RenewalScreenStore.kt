/*
 * Stores the renewal screen's support number and five package-name lists, each list saved as one
 * newline-joined string and split again on read. write replaces all fields in one batch and raises
 * a version counter, so a caller can compare signature() values to notice that the inputs changed.
 * Reads drop blank entries.
 */
package com.obtalio.core.data.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * Inputs to the renewal screen: kiosk and OEM candidate package names and
 * the support WhatsApp number, in device-protected storage.
 */
class RenewalScreenStore(context: Context) {

    private val prefs: SharedPreferences =
        DeviceProtectedPrefs.open(context.applicationContext, FILE)

    /**
     * A blank stored number reads as null, just like a missing one.
     */
    val supportWhatsapp: String?
        get() = prefs.getString(KEY_SUPPORT, null)?.takeIf { it.isNotBlank() }

    val kioskPackages: List<String> get() = read(KEY_KIOSK)
    val dialerCandidates: List<String> get() = read(KEY_DIALER)
    val smsCandidates: List<String> get() = read(KEY_SMS)
    val contactsCandidates: List<String> get() = read(KEY_CONTACTS)
    val incallCandidates: List<String> get() = read(KEY_INCALL)

    fun write(
        supportWhatsapp: String?,
        kioskPackages: List<String>,
        dialer: List<String>,
        sms: List<String>,
        contacts: List<String>,
        incall: List<String>,
    ) {
        // A null supportWhatsapp passed to putString removes that key. The version is read before
        // the batch and written as the old value plus one, so 3 becomes 4, and it counts from 0
        // when absent.
        prefs.edit()
            .putString(KEY_SUPPORT, supportWhatsapp)
            .putString(KEY_KIOSK, kioskPackages.joinToString(SEPARATOR))
            .putString(KEY_DIALER, dialer.joinToString(SEPARATOR))
            .putString(KEY_SMS, sms.joinToString(SEPARATOR))
            .putString(KEY_CONTACTS, contacts.joinToString(SEPARATOR))
            .putString(KEY_INCALL, incall.joinToString(SEPARATOR))
            .putInt(KEY_VERSION, prefs.getInt(KEY_VERSION, 0) + 1)
            .apply()
    }

    /** Bumped on every write. */
    fun signature(): Int = prefs.getInt(KEY_VERSION, 0)

    /**
     * Also resets the version to 0, so a signature taken before clearing can match again after
     * later writes.
     */
    fun clear() = prefs.edit().clear().apply()

    /**
     * An empty list is stored as an empty string, which splits into one blank entry; the filter
     * drops it, so the list reads back empty.
     */
    private fun read(key: String): List<String> =
        prefs.getString(key, null)?.split(SEPARATOR)?.filter { it.isNotBlank() }.orEmpty()

    private companion object {
        const val FILE = "adults_renewal_screen"
        const val KEY_SUPPORT = "support_whatsapp"
        const val KEY_KIOSK = "kiosk_packages"
        const val KEY_DIALER = "oem_dialer"
        const val KEY_SMS = "oem_sms"
        const val KEY_CONTACTS = "oem_contacts"
        const val KEY_INCALL = "oem_incall"
        const val KEY_VERSION = "version"

        // Joins the stored package lists; package names cannot contain a newline.
        const val SEPARATOR = "\n"
    }
}
