package com.obtalio.children

import android.app.LocaleManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.os.LocaleList
import android.provider.Settings
import com.obtalio.backend.Backend
import com.obtalio.children.engine.receiver.AdminReceiver
import com.obtalio.children.ui.locale.AppLanguage
import com.obtalio.core.data.locale.AppLocales
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.policy.UnsuspendablePackages
import com.obtalio.core.engine.report.BounceLog
import com.obtalio.core.engine.report.DeviceEvents
import com.obtalio.core.engine.report.TamperReporter
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.time.TrueZones
import java.time.Duration
import java.time.Instant
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDevicePolicyManager
import org.robolectric.shadows.ShadowLocaleManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * The host's part for tests that start the app: a backend stand-in of their own on a local port,
 * the server setting pointing at it, and the phone's identity, all before Android creates
 * ChildrenApp from the manifest (on the first [app] read).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
abstract class AppTest {
    protected val backend = Backend()

    @Before
    fun hostBeforeStart() {
        backend.start()
        System.setProperty(ServerSetting.PROPERTY, backend.baseUrl)
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "test-phone")
        forgetTheLastApp()
    }

    /**
     * Android runs one app per process; this JVM runs one per test, and statics outlive it: the
     * engine's hooks (with the last app's ticks), its in-memory records (zone truths, events,
     * bounces, refusals) and the DataStore the TokenStore delegate caches (with the last backend's
     * token). All start fresh, as in a new process.
     */
    private fun forgetTheLastApp() {
        EngineHooks.resetForTest(); EngineConfigHolder.resetForTest(); TrueZones.resetForTest(); DeviceEvents.resetForTest()
        BounceLog.resetForTest(); TamperReporter.resetForTest(); UnsuspendablePackages.resetForTest()
        val holder = Class.forName("com.obtalio.core.data.TokenStoreKt", true, javaClass.classLoader)
        for (field in holder.declaredFields.filter { it.name.endsWith("\$delegate") }) {
            field.isAccessible = true
            val delegate = field.get(null)
            delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        }
    }

    @After
    fun stopBackend() = backend.close()

    protected val app: ChildrenApp get() = RuntimeEnvironment.getApplication() as ChildrenApp

    /** The phone's device owner is this app, as self-bind or provisioning leaves it. */
    protected fun makeDeviceOwner() {
        val dpm = app.getSystemService(DevicePolicyManager::class.java)
        shadowOf(dpm).setDeviceOwner(ComponentName(app, AdminReceiver::class.java))
    }

    /**
     * Android creates the manifest's providers with the process; Robolectric does not, so the
     * androidx.startup provider that initialises WorkManager (Teardown cancels a worker) is made here.
     */
    protected fun startManifestProviders() {
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        }
    }

    /** The child chose English earlier with the language switch: stored and published before a screen opens. */
    protected fun chooseEnglish() = AppLanguage.set(app, AppLocales.ENGLISH)

    /** A supervisor on a paid month and this phone's child on the stand-in, so the first sync links the phone. */
    protected fun seedLinkedChild() {
        backend.addSupervisor("Sara", "sara@example.com", phone = "+201000000001", expiresAt = Instant.now().plus(Duration.ofDays(30)))
        backend.addChild("Omar", "omar@example.com", supervisorEmail = "sara@example.com")
    }
}

/** Robolectric's DevicePolicyManager leaves clearDeviceOwnerApp a no-op; Android releases the owner. */
@Implements(DevicePolicyManager::class)
class ReleasingDevicePolicyManager : ShadowDevicePolicyManager() {
    @Implementation
    protected fun clearDeviceOwnerApp(packageName: String) {
        if (isDeviceOwnerApp(packageName)) ReflectionHelpers.setStaticField(ShadowDevicePolicyManager::class.java, "deviceOwner", null)
    }
}

/**
 * Android applies the language an app publishes through LocaleManager to the app's configuration,
 * and the activities it then creates or recreates speak it; Robolectric only records it.
 */
@Implements(LocaleManager::class)
class PublishedLocaleManager : ShadowLocaleManager() {
    @Implementation
    override fun setApplicationLocales(packageName: String, locales: LocaleList) {
        super.setApplicationLocales(packageName, locales)
        if (!locales.isEmpty) RuntimeEnvironment.setQualifiers("+" + locales[0].toLanguageTag())
    }
}
