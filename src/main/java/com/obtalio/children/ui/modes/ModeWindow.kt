/*
 * One mode's schedule: an on/off flag with optional start and end minutes.
 */
package com.obtalio.children.ui.modes

data class ModeWindow(val enabled: Boolean = false, val startMin: Int? = null, val endMin: Int? = null)
