/*
 * Declares two read-write boolean properties, everEnforced and lifted, for implementers to back.
 */
package com.obtalio.core.engine.policy

interface LiftFlags {
    var everEnforced: Boolean

    var lifted: Boolean
}
