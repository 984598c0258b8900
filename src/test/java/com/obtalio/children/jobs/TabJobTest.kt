package com.obtalio.children.jobs

import android.app.Activity
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.obtalio.children.AppTest
import com.obtalio.children.R
import com.obtalio.children.Screens
import com.obtalio.children.ui.MainActivity
import com.obtalio.core.engine.limit.UsageLedger
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The dashboard's screens as the child reaches them: MainActivity past its gates, then a tab. */
abstract class TabJobTest : AppTest() {

    /** MainActivity at the DASHBOARD gate: device owner, and the linked child's first sync landed. */
    protected fun dashboard(): ActivityController<MainActivity> {
        makeDeviceOwner()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue("dashboard", Screens.settle(15_000) { Screens.shows(controller.get(), app.getString(R.string.nav_reports)) })
        return controller
    }

    /** The dashboard, in English, with the tab labelled [label] tapped. */
    protected fun openTab(label: Int): Activity {
        chooseEnglish()
        return dashboard().get().also { Screens.click(it, app.getString(label)) }
    }

    /** An installed app with a launcher activity, as the phone's launcher lists it. */
    protected fun installLaunchable(pkg: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /**
     * [pkg] in the foreground today, once per (from, to) pair of minutes ago. Near the child's
     * midnight this first waits until the visits and the test fit in one day.
     */
    protected fun usedToday(pkg: String, vararg visits: Pair<Int, Int>) {
        val need = (visits.maxOf { it.first } + 1) * MINUTE
        val now = System.currentTimeMillis()
        val dayStart = UsageLedger.startOfDayMillis(now, ZONE)
        val dayEnd = UsageLedger.startOfDayMillis(dayStart + 30 * 3_600_000L, ZONE)
        val wait = when {
            now - dayStart < need -> dayStart + need - now
            dayEnd - now < 2 * MINUTE -> dayEnd + need - now
            else -> 0L
        }
        if (wait > 0) Thread.sleep(wait)
        val at = System.currentTimeMillis()
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        for ((from, to) in visits) {
            usage.addEvent(pkg, at - from * MINUTE, UsageEvents.Event.ACTIVITY_RESUMED)
            usage.addEvent(pkg, at - to * MINUTE, UsageEvents.Event.ACTIVITY_PAUSED)
        }
    }

    /** A call this phone made to the server earlier, with its device token. */
    protected fun asPhone(method: String, path: String, body: String) {
        val call = URL(backend.apiBaseUrl + "children/" + path).openConnection() as HttpURLConnection
        call.requestMethod = method
        call.doOutput = true
        call.setRequestProperty("Authorization", "Bearer " + backend.tokenFor(PHONE))
        call.setRequestProperty("Content-Type", "application/json")
        call.outputStream.use { it.write(body.toByteArray()) }
        assertEquals(200, call.responseCode)
    }

    protected companion object {
        /** This phone's ANDROID_ID, its device id on the server. */
        const val PHONE = "test-phone"
        /** The zone the app counts the child's days in. */
        const val ZONE = "Africa/Cairo"
        const val MINUTE = 60_000L
    }
}
