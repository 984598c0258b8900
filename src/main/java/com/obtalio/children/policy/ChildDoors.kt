package com.obtalio.children.policy

import com.obtalio.core.engine.mode.Lifeline

/** The packages a locked phone keeps as doors out of the kiosk. */
object ChildDoors {

    /**
     * The gate's doors: the system permission prompts. Emergency diallers are left out, since a
     * strict kiosk must not admit them through its doors.
     */
    fun doors(permissionPrompts: Set<String>, emergencyDialers: Set<String>): Set<String> =
        permissionPrompts - emergencyDialers

    /** The lock-task-only lane: the lifeline's own lane, the in-call screens and emergency diallers. */
    fun lockTaskOnly(lifeline: Lifeline, inCallUi: Set<String>, emergencyDialers: Set<String>): Set<String> =
        lifeline.lockTaskOnly + inCallUi + emergencyDialers
}
