package com.obtalio.core.engine.limit

import org.junit.Assert.assertEquals
import org.junit.Test

/** The usage journal's replay into foreground minutes and opens, which the Apps and Reports figures rest on. */
class UsageLedgerReplayTest {

    private fun ev(pkg: String, type: Int, atSec: Long) = UsageEventRow(pkg, type, atSec * 1_000)

    @Test
    fun foregroundTimeClosesOnBackgroundShutdownStartupAndTheJournalEnd() {
        val events = listOf(
            ev("a", 1, 0), ev("a", 1, 30), ev("a", 2, 60),      // a repeated foreground edge keeps the first start: 60 s
            ev("b", 2, 70),                                    // a background edge with nothing open is ignored
            ev("b", 1, 100), ev("x", 5, 150), ev("b", 27, 400), // startup closes at the last event before it (150): 50 s
            ev("c", 1, 500), ev("c", 26, 620),                 // shutdown closes at its own time: 120 s
            ev("c", 1, 700),                                   // still open at the journal end (1000): 300 s
            ev("d", 1, 1_061),                                 // past the end plus a minute: ignored
        )
        assertEquals(mapOf("a" to 60_000L, "b" to 50_000L, "c" to 420_000L), foreground(events, endSec = 1_000))
    }

    @Test
    fun reentriesWithinTwoSecondsAreOneOpenAndRestartsResetTheWindow() {
        val events = listOf(
            ev("a", 1, 10), ev("a", 1, 11), ev("a", 2, 20),   // open 1 (a repeated edge is no new open)
            ev("a", 1, 22), ev("a", 2, 30),                   // back within 2 s: merged
            ev("a", 1, 33), ev("a", 2, 40),                   // 3 s later: open 2
            ev("a", 26, 41), ev("a", 1, 42),                  // after a shutdown the next edge always counts: open 3
        )
        assertEquals(mapOf("a" to 3), UsageLedger.opensByPackage(events, 100_000))
    }

    @Test
    fun theForegroundAppGetsNoRunningVisitBeforeTheLedgerHasRefreshed() {
        UsageLedger.setForegroundPackage("a")
        assertEquals(0, UsageLedger.usedMinutesToday("a", 1_765_000_000_000L, "Africa/Cairo"))
    }

    private fun foreground(events: List<UsageEventRow>, endSec: Long) = UsageLedger.foregroundMillisByPackage(events, endSec * 1_000)
}
