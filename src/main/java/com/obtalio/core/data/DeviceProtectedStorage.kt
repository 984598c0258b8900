package com.obtalio.core.data

import android.content.Context

/**
 * The device-protected storage context for this context.
 *
 * Device-protected storage can be read and written before the first unlock after a reboot.
 * Returns this context unchanged when it already is one.
 */
fun Context.deviceProtected(): Context =
    if (isDeviceProtectedStorage) this else createDeviceProtectedStorageContext()
