package com.obtalio.core.engine.spi

/**
 * Notified when an install or an uninstall changes the app drawer.
 *
 * Registered by the host through [EngineHooks.drawerChanges] and called from
 * [EngineHooks.notifyDrawerChanged].
 */
fun interface DrawerChangeListener {
    /**
     * A throw here is logged by notifyDrawerChanged and does not propagate.
     */
    fun onDrawerChanged()
}
