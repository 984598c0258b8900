/*
 * Checks two pieces of shell logic. resolveShellGate picks the shell's screen from the stored
 * token and the cached me profile in a fixed order: token, profile, supervision, then state.
 * ShellState.showExpiredBanner depends on the gate, the shown state and the lapsed flag.
 */
package com.obtalio.children.ui.shell

import com.obtalio.children.network.ChildMeDto
import com.obtalio.children.network.ChildMeSupervisor
import com.obtalio.children.network.ChildMeUser
import com.obtalio.children.ui.shell.ShellViewModel.Gate
import com.obtalio.children.ui.shell.ShellViewModel.ShellState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The shell's gate (token + cached me) and when the dashboard carries the expired banner. */
class ShellGateTest {

    private val supervisor = ChildMeSupervisor(name = "Sara", email = "sara@example.com")
    private fun me(email: String? = "omar@example.com", state: String = "active", supervised: Boolean = true, managed: Boolean = false) =
        ChildMeDto(user = ChildMeUser(name = "Omar", email = email), supervisor = supervisor.takeIf { supervised }, state = state, managedByAdmin = managed)

    @Test
    fun gateFollowsTokenThenProfileThenSupervisionThenState() {
        // A null or blank token sends the child to onboarding, even when a profile is cached.
        assertEquals(Gate.ONBOARDING, resolveShellGate(null, me()))
        assertEquals(Gate.ONBOARDING, resolveShellGate(" ", me()))
        // With a token but no profile yet, the gate waits on LOADING.
        assertEquals(Gate.LOADING, resolveShellGate("t", null))
        // An empty email counts as an unfinished profile.
        assertEquals(Gate.ONBOARDING, resolveShellGate("t", me(email = "")))
        // With no supervisor and no team management, the child still needs to link.
        assertEquals(Gate.LINK, resolveShellGate("t", me(supervised = false)))
        // A child the team manages needs no parent link.
        assertEquals(Gate.DASHBOARD, resolveShellGate("t", me(supervised = false, managed = true)))
        for (usable in listOf("active", "expired", "pending")) assertEquals(usable, Gate.DASHBOARD, resolveShellGate("t", me(state = usable)))
        // State matching is exact and case-sensitive, so an empty state and "Active" both lock.
        for (other in listOf("suspended", "", "Active")) assertEquals(other, Gate.LOCKED, resolveShellGate("t", me(state = other)))
    }

    @Test
    fun expiredBannerOnlyOnTheDashboardWhenTheShownStateIsExpired() {
        // A lapse (served "ended") shows expired even while the server still says active.
        assertTrue(ShellState(gate = Gate.DASHBOARD, me = me(state = "active"), protecting = false, lapsed = true).showExpiredBanner)
        // A served expired state shows the banner whether or not protection is on.
        assertTrue(ShellState(gate = Gate.DASHBOARD, me = me(state = "expired"), protecting = true).showExpiredBanner)
        // The banner never shows off the dashboard, even when lapsed.
        assertFalse(ShellState(gate = Gate.LOCKED, me = me(state = "expired"), protecting = false, lapsed = true).showExpiredBanner)
        assertFalse(ShellState(gate = Gate.DASHBOARD, me = me(state = "active"), protecting = false, lapsed = false).showExpiredBanner)
        // With no profile, the banner stays off.
        assertFalse(ShellState(gate = Gate.DASHBOARD, me = null).showExpiredBanner)
    }
}
