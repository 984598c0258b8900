package com.obtalio.children.ui.apps

import com.obtalio.core.data.db.entity.InstalledAppEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Apps list's rules: which installed apps are listed, their minute maths and their order. */
class AllowedAppsTest {

    private val installed = listOf(
        InstalledAppEntity("com.example.zebra", "zebra"),
        InstalledAppEntity("com.example.reader", "Reader"),
        InstalledAppEntity("com.example.game", "Game"),
        InstalledAppEntity("com.example.reader", "Reader (work)"),
        InstalledAppEntity("com.example.nolabel", "com.example.nolabel"),
        InstalledAppEntity("com.example.paint", "Paint"),
    )
    private val allowed = setOf("com.example.zebra", "com.example.reader", "com.example.nolabel", "com.example.paint")
    private val limits = mapOf("com.example.reader" to 30, "com.example.paint" to 20)
    private val used = mapOf("com.example.reader" to 12, "com.example.paint" to 45)

    @Test
    fun onlyAnActiveModeListsTheAllowedAppsOnceInLabelOrderWithTheirMinutes() {
        assertTrue(allowedApps("default", allowed, limits, installed) { 0 }.isEmpty())
        assertTrue(allowedApps("ended", allowed, limits, installed) { 0 }.isEmpty())

        val apps = allowedApps("active", allowed, limits, installed) { used[it] ?: 0 }
        // Case-insensitive by the label shown; an app without a label of its own goes last.
        assertEquals(listOf("com.example.paint", "com.example.reader", "com.example.zebra", "com.example.nolabel"), apps.map { it.packageName })
        assertEquals("Reader", apps[1].label) // the first allowed entry of a package wins
        // used / limit / remaining: over the cap reads 0 left (not negative), no cap has nothing left to count.
        assertEquals(listOf(Triple(45, 20, 0), Triple(12, 30, 18), Triple(0, null, null)),
            apps.take(3).map { Triple(it.usedToday, it.limitMinutes, it.remainingToday) })
        assertEquals(listOf(true, false, false), apps.take(3).map { it.depleted })
        assertEquals(listOf(1f, 0.4f, null), apps.take(3).map { it.progress })
    }

    @Test
    fun withoutUsageAccessACappedAppReadsAsAtItsCap() {
        val apps = allowedApps("active", allowed, limits, installed, usageMeasured = false) { if (it == "com.example.paint") 45 else 0 }
            .associateBy { it.packageName }
        assertEquals(30, apps.getValue("com.example.reader").usedToday)
        assertEquals(0, apps.getValue("com.example.reader").remainingToday)
        assertEquals(45, apps.getValue("com.example.paint").usedToday) // more than the cap stays as measured
        assertEquals(0, apps.getValue("com.example.zebra").usedToday) // an uncapped app is not inflated
    }
}
