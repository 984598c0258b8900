package com.obtalio.core.engine.spi

import android.content.Intent

/**
 * Which `PACKAGE_*` broadcasts change what ends up in the app drawer.
 *
 * Install and uninstall do, unless they are part of a replacement. Other actions do not.
 */
object DrawerChange {
    const val ACTION_ADDED = Intent.ACTION_PACKAGE_ADDED
    const val ACTION_REMOVED = Intent.ACTION_PACKAGE_REMOVED

    /**
     * A null action never counts. A replacement sends REMOVED and ADDED with replacing set, and
     * both are ignored.
     */
    fun changesDrawer(action: String?, replacing: Boolean): Boolean =
        !replacing && (action == ACTION_ADDED || action == ACTION_REMOVED)
}
