package com.obtalio.children.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/**
 * Hands a phone number to the device's dialer with `ACTION_DIAL`.
 *
 * The dialer shows the number and waits for the user, so nothing here needs `CALL_PHONE`.
 */
object ChildDialer {

    private const val TAG = "ChildDialer"

    /**
     * Returns quietly when no app on the device handles the intent.
     */
    fun dial(context: Context, phone: String) {
        // NEW_TASK is needed when the context is not an Activity, such as the application context.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No dialer on the device; nothing to show.
            Log.d(TAG, "Nothing on this device handles ${intent.action}", e)
        }
    }
}
