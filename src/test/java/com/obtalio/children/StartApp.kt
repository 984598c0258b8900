package com.obtalio.children

import android.app.Application
import android.app.Service
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.provider.Settings
import com.obtalio.backend.Backend
import com.obtalio.children.engine.receiver.AdminReceiver
import com.obtalio.children.ui.MainActivity
import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's host: the backend stand-in on this machine, then the app as Android starts
 * it (ChildrenApp from the manifest, then MainActivity) in Robolectric, with the main looper
 * running, and each service the app starts created and run. Prints the texts on the screen and
 * saves target/start.png. With -Dseed=true the stand-in holds a supervisor (with no paid plan) and
 * this phone's child, and the phone is device owner (as self-bind or provisioning would leave it),
 * so the first sync fills Home.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        if (SEEDED) {
            val owner = ComponentName(app, AdminReceiver::class.java)
            shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setDeviceOwner(owner)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.settle(SECONDS * 1000L) { runStartedServices(app); SEEDED && Screens.shows(activity, CHILD) }
        println("Screen:\n" + Screens.texts(activity).joinToString("\n") { "  $it" })
        Screens.savePng(activity, File("target/start.png"))
    }

    /** Robolectric only records a service start: Android's part, creating the service once and handing it each start's intent. */
    private fun runStartedServices(app: Application) {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val name = intent.component?.className ?: continue
            val running = services[name]?.withIntent(intent)
                ?: Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create().also { services[name] = it }
            running.startCommand(0, ++starts)
        }
    }

    private val services = HashMap<String, ServiceController<out Service>>()
    private var starts = 0

    companion object {
        private val SEEDED = System.getProperty("seed") == "true"
        private val SECONDS = Integer.getInteger("seconds", 8)
        private const val CHILD = "Omar"
        private val backend = Backend(Integer.getInteger("port", 0)) { System.err.println("backend: $it") }

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend.start()
            // The phone's own identity, which Android holds before the app starts.
            Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "start-phone")
            System.setProperty(ServerSetting.PROPERTY, backend.baseUrl)
            if (SEEDED) {
                backend.addSupervisor("Sara", "sara@example.com", phone = "+201000000001")
                backend.addChild(CHILD, "omar@example.com", supervisorEmail = "sara@example.com")
            }
        }
    }
}
