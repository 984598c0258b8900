package com.obtalio.children.jobs

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.children.selfbind.SelfBindSession
import com.obtalio.children.selfbind.SelfBindSession.Phase
import com.obtalio.children.ui.MainActivity
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Job 3, self-bind: the phone's wireless-debugging services are announced through NsdManager and
 * the libadb stand-in pairs and connects. The host plays adbd's part of `dpm set-device-owner`:
 * once the session is Binding, the phone makes the app device owner, and the session ends Bound.
 */
class SelfBindJobTest : AppTest() {

    @Test
    fun job03_selfBindDiscoversPairsConnectsAndBinds() {
        chooseEnglish()
        val phases = CopyOnWriteArrayList<Phase>()
        val watch = CoroutineScope(Dispatchers.Unconfined)
        watch.launch {
            SelfBindSession.phase.collect {
                phases += it
                if (it is Phase.Binding) makeDeviceOwner()
            }
        }
        // The phone's mDNS: its wireless-debugging services answer every search, off the main thread.
        val responder = Thread {
            while (!Thread.interrupted()) {
                runCatching { announce(CONNECT, 41_000); announce(PAIRING, 37_000) }
                runCatching { Thread.sleep(50) }.onFailure { return@Thread }
            }
        }.apply { isDaemon = true; start() }
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertTrue(Screens.settle(30_000) { Screens.shows(activity, "Start setup") })

            Screens.click(activity, "Start setup")
            // adbd's connect service answers, but nothing is paired yet: the session asks for the code.
            assertTrue(Screens.settle(30_000) { Screens.shows(activity, "Pairing code") })
            Screens.type(activity, "Pairing code", "123456")
            Screens.click(activity, "Send")
            assertTrue(Screens.settle(30_000) { SelfBindSession.phase.value is Phase.Bound })

            assertEquals(listOf(Phase.Idle, Phase.Connecting, Phase.Waiting, Phase.Pairing, Phase.Binding), phases.distinct().dropLast(1))
            // The log keeps phases as its collector sees them (a quick one may be passed over),
            // and always the end of the run, which it then sends.
            assertTrue(Screens.settle(30_000) { "finish" to "bound" in logged() })
            assertEquals("begin" to null, logged().first())
            assertTrue(logged().toString(), "bound" to null in logged())
        } finally {
            responder.interrupt()
            watch.cancel()
            SelfBindSession.cancel(app)
            // The screen redraws Idle now, not in the next test: a frame still pending when the
            // test ends is dropped with the looper, and Compose then waits for it for good.
            Screens.settle(300)
        }
    }

    /** The steps (with their detail) the install log sent to the server. */
    private fun logged(): List<Pair<String, String?>> = backend.received.installLogs.flatMap { log ->
        log.getValue("entries").jsonArray.map { it.jsonObject.getValue("step").jsonPrimitive.content to it.jsonObject["detail"]?.jsonPrimitive?.contentOrNull }
    }

    /** Answers every running search for [type] with this phone's service on [port]. */
    private fun announce(type: String, port: Int) {
        val nsd = shadowOf(app.getSystemService(NsdManager::class.java))
        val searches = nsd.getDiscoveryListeners("_$type._tcp").orEmpty()
        if (searches.isEmpty()) return
        val found = NsdServiceInfo().apply { serviceName = "adb-test-phone"; serviceType = "_$type._tcp" }
        searches.forEach { it.onServiceFound(found) }
        val resolved = NsdServiceInfo().apply {
            serviceName = found.serviceName; serviceType = found.serviceType
            host = InetAddress.getLoopbackAddress(); this.port = port
        }
        nsd.getResolveListeners(found).orEmpty().forEach { it.onServiceResolved(resolved) }
    }

    private companion object {
        const val CONNECT = "adb-tls-connect"
        const val PAIRING = "adb-tls-pairing"
    }
}
