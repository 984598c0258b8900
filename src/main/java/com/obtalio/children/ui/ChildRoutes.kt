/*
 * Holds route names as string constants; TABS lists five of them in tab order, leaving out
 * SUPERVISOR and LINK.
 */
package com.obtalio.children.ui

object ChildRoutes {
    const val HOME = "home"
    const val APPS = "apps"
    const val SUPERVISOR = "supervisor"
    const val MODES = "modes"
    const val REPORTS = "reports"
    const val ACCOUNT = "account"

    /** The routes shown as tabs, in order. */
    val TABS: List<String> = listOf(HOME, APPS, MODES, REPORTS, ACCOUNT)

    const val LINK = "link"
}
