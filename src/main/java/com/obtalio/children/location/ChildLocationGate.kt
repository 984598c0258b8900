package com.obtalio.children.location

import com.obtalio.children.sync.ChildLapseStore

/** Whether a location report is due: while the served policy asks for the phone's location. */
object ChildLocationGate {

    /** Reads the store on every call, so a new served wish applies at once. */
    fun dueNow(lapse: ChildLapseStore): Boolean = lapse.current().locationWanted == true
}
