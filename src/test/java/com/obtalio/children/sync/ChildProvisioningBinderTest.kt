/*
 * Checks that ChildProvisioningBinder writes setup details into FirstRunStore and reports a
 * mismatched product through the DeviceEvents sink bound here. Extras naming another product raise
 * one wrong_product event and record no channel. A channel that arrives with only whitespace, or
 * together with a product, is not stored. An observed device owner sets the channel and the
 * first-run time. A later observation leaves both as they were.
 */
package com.obtalio.children.sync

import android.os.PersistableBundle
import com.obtalio.children.AppTest
import com.obtalio.core.data.prefs.AdbLockStore
import com.obtalio.core.data.prefs.FirstRunStore
import com.obtalio.core.engine.hardening.AdbLockScheduler
import com.obtalio.core.engine.report.DeviceEvent
import com.obtalio.core.engine.report.DeviceEventSink
import com.obtalio.core.engine.report.DeviceEvents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Provisioning's records (job 20): the admin extras, the channel merge that keeps a QR setup, the first run. */
class ChildProvisioningBinderTest : AppTest() {

    @Test
    fun extrasAndObservationsRecordTheChannelAndReportAWrongProduct() {
        val app = app
        val events = mutableListOf<DeviceEvent>()
        // Binding a collecting sink lets the test see every device event the binder raises.
        DeviceEvents.bind(object : DeviceEventSink { override fun write(event: DeviceEvent) { events += event } })
        val firstRun = FirstRunStore(app)
        val binder = ChildProvisioningBinder(firstRun, AdbLockScheduler(app, AdbLockStore(app)))
        fun extras(vararg pairs: Pair<String, String>) = PersistableBundle().apply { pairs.forEach { (k, v) -> putString(k, v) } }

        // Null extras record nothing and raise nothing.
        binder.onAdminExtras(app, null)
        binder.onAdminExtras(app, extras(PRODUCT to "home-v2", CHANNEL to "  "))
        // The hyphen is gone from the reported detail, and the whitespace-only channel is not
        // kept.
        assertEquals(listOf("wrong_product" to "homev2"), events.map { it.type to it.detail })
        assertNull(firstRun.provisioningChannel)

        // Extras that name this product with a channel still leave the channel unset.
        binder.onAdminExtras(app, extras(PRODUCT to "children", CHANNEL to "shop"))
        assertNull(firstRun.provisioningChannel)
        binder.onAdminExtras(app, extras(CHANNEL to "cable"))
        assertEquals("cable", firstRun.provisioningChannel)
        // Observing qr replaces the channel taken from the extras and stamps the first-run time.
        binder.onDeviceOwnerObserved(app, "qr")
        val firstRunAt = firstRun.firstRunAtMs
        assertTrue(firstRunAt > 0)
        // The short sleep makes any second stamp differ from the first, so the equality below
        // proves the time was kept.
        Thread.sleep(5)
        binder.onDeviceOwnerObserved(app, "cable")
        assertEquals("qr", firstRun.provisioningChannel)
        assertEquals(firstRunAt, firstRun.firstRunAtMs)
        // Across the whole sequence, only the wrong_product event was raised.
        assertEquals(1, events.size)
    }

    private companion object {
        const val CHANNEL = "com.obtalio.children.channel"
        const val PRODUCT = "com.obtalio.children.product"
    }
}
