/*
 * Starts the app with a linked child on a device-owner phone and checks what the start leaves
 * behind: an engine config, a check-in at the backend, a recorded start of the blocker service and
 * active engine hooks.
 */
package com.obtalio.children.jobs

import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.spi.EngineHooks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 1, app start: ChildrenApp.onCreate binds the engine, starts the sync layer and the blocker. */
class AppStartJobTest : AppTest() {

    @Test
    fun job01_appStartBindsEngineStartsSyncAndBlocker() {
        seedLinkedChild()
        makeDeviceOwner()
        val app = app

        assertNotNull(EngineConfigHolder.current())
        assertTrue(Screens.settle(10_000) { backend.received.checkins.isNotEmpty() })
        // Robolectric only records service starts, so this reads the first start recorded and
        // expects it to be the blocker.
        val started = shadowOf(app).nextStartedService
        assertEquals(AppBlockerService::class.java.name, started?.component?.className)
        assertTrue(EngineHooks.activated())
    }
}
