/*
 * Carries an optional mode and two optional flags; locationWanted defaults to null.
 */
package com.obtalio.children.sync

data class ServedLapse(
    val mode: String?,
    val supervisorPresent: Boolean?,
    val locationWanted: Boolean? = null
)
