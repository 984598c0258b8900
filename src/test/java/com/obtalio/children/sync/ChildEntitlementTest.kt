/*
 * Tests ChildEntitlement's pure rules and the ChildLapseStore built beside them. protects decides
 * from the served mode and the supervisor's presence whether protection stays on. lapsed decides
 * whether a served record counts as a lapse, and shownState picks the state label from the two
 * results. The store keeps the latest served record in shared preferences and exposes standing
 * flows whose values agree with those rules. When the preferences cannot be read, the store emits
 * an UNREADABLE standing that keeps protection on.
 */
package com.obtalio.children.sync

import android.app.Application
import android.content.SharedPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Whether the served answer keeps protection on, and the standing the lapse store derives from it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChildEntitlementTest {

    @Test
    fun protectionNeedsAConfirmedSupervisorAndAModeThatDoesNotLift() {
        assertTrue(ChildEntitlement.protects("active", true))
        assertTrue(ChildEntitlement.protects("study", true)) // any mode but the lifting ones
        // Default, ended, locked and a missing mode all lift protection, even with a confirmed
        // supervisor. toString labels each failure with its mode, and null prints as the text
        // null.
        for (lifting in listOf("default", "ended", "locked", null)) assertFalse(lifting.toString(), ChildEntitlement.protects(lifting, true))
        // Supervisor presence must be exactly true: both false and unknown lift protection.
        assertFalse(ChildEntitlement.protects("active", false))
        assertFalse(ChildEntitlement.protects("active", null))

        // Of these two modes, ended counts as a lapse and locked does not, although both lift
        // protection.
        assertTrue(ChildEntitlement.lapsed(ServedLapse("ended", true)))
        assertFalse(ChildEntitlement.lapsed(ServedLapse("locked", true)))
        // A lapse shows as expired even while /me still says active; a lift without lapse shows pending.
        assertEquals("expired", ChildEntitlement.shownState("active", protecting = false, lapsed = true))
        assertEquals("pending", ChildEntitlement.shownState("active", protecting = false, lapsed = false))
        // A state other than active is shown as served when protection is off and nothing has
        // lapsed.
        assertEquals("banned", ChildEntitlement.shownState("banned", protecting = false, lapsed = false))
        // While protection is on, the served state is shown as it is, even with a lapse recorded.
        assertEquals("active", ChildEntitlement.shownState("active", protecting = true, lapsed = true))
    }

    @Test
    fun lapseStandingFollowsTheRecordAndAnUnreadableStoreProtects() = runBlocking {
        val store = ChildLapseStore(RuntimeEnvironment.getApplication())
        assertFalse(store.hasRecord)
        // An empty store reads as neither protecting nor lapsed, so the gate is off before the
        // first record arrives.
        assertEquals(GateStanding(protecting = false, lapsed = false), store.standing.first())

        // record returns true here. The location flag becomes the third field of the stored
        // record.
        assertTrue(store.record("active", supervisorPresent = true, locationWanted = true))
        assertEquals(ServedLapse("active", true, true), store.current())
        assertEquals(GateStanding(protecting = true, lapsed = false), store.standing.first())
        assertTrue(store.record("ended", supervisorPresent = true))
        assertEquals(GateStanding(protecting = false, lapsed = true), store.standing.first())
        // A record without supervisor presence drops the stored one rather than keeping the old value.
        store.record("active", supervisorPresent = null)
        // The location flag also reads false, because this call leaves it out.
        assertEquals(ServedLapse("active", null, false), store.current())
        assertFalse(store.protecting.first())

        // clear drops the record, yet seedDecided reads true afterwards and every served field
        // reads null.
        store.clear()
        assertFalse(store.hasRecord)
        assertTrue(store.seedDecided)
        assertEquals(ServedLapse(null, null, null), store.current())

        val base = RuntimeEnvironment.getApplication().getSharedPreferences("lapse_test", 0)
        // Every call is passed through to real preferences except getAll, which throws, so the
        // store cannot read its contents.
        val broken = object : SharedPreferences by base {
            override fun getAll(): MutableMap<String, *> = throw IllegalStateException("unreadable")
        }
        // take(1) shows that the very first emission is UNREADABLE rather than an empty standing,
        // and that standing keeps protection on, so a read failure leans toward enforcement.
        assertEquals(listOf(GateStanding.UNREADABLE), ChildLapseStore(broken).standing.take(1).toList())
        assertTrue(GateStanding.UNREADABLE.protecting)
    }
}
