/*
 * Checks the Apps tab against a served policy that allows two of the three installed launchable
 * apps and limits one of them to 30 minutes, with usage access granted and Reader's usage recorded
 * for today.
 */
package com.obtalio.children.jobs

import android.app.AppOpsManager
import android.os.Process
import com.obtalio.children.R
import com.obtalio.children.Screens
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 7, the Apps tab: the allowed apps with their used, limit and remaining minutes. */
class AppsJobTest : TabJobTest() {

    @Test
    fun job07_appsTabShowsAllowedAppsWithUsedLimitAndRemainingMinutes() {
        seedLinkedChild()
        backend.setPolicy(buildJsonObject {
            putJsonArray("allowed") { add("com.example.reader"); add("com.example.paint") }
            putJsonObject("limits") { put("com.example.reader", 30) }
        })
        installLaunchable("com.example.reader", "Reader")
        installLaunchable("com.example.paint", "Paint")
        installLaunchable("com.example.game", "Game")
        // Usage access is granted through app ops for this process's uid, so the app may read
        // usage stats.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        usedToday("com.example.reader", 4 to 1)

        val activity = openTab(R.string.nav_apps)

        assertTrue(Screens.settle(10_000) { Screens.shows(activity, "Reader") })
        // The window starts at Paint and takes five texts, Paint's label and limit line, then
        // Reader's rows; Reader's 30-minute limit with 3 minutes used gives 27 min left and 0:03 /
        // 0:30.
        val texts = Screens.texts(activity)
        // Sorted by label; Reader: 3 of 30 minutes used; Paint has no limit; Game is not allowed.
        assertEquals(listOf("Paint", "No limit", "Reader", "27 min left", "0:03 / 0:30"),
            texts.subList(texts.indexOf("Paint"), texts.indexOf("Paint") + 5))
        // Game is installed and launchable but is absent from allowed, so it gets no row.
        assertFalse(Screens.shows(activity, "Game"))
    }
}
