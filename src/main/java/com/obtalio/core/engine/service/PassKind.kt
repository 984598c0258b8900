package com.obtalio.core.engine.service

/** Which pass should run, and what it may do. */
enum class PassKind(
    /** May strip floors for apps that are no longer blocked. */
    val mayRelease: Boolean,
    /** Re-applies the floors it can see. */
    val holdsFloor: Boolean,
    /** Should move the foreground app off a blocked one. */
    val judgesForeground: Boolean
) {
    /** A teardown is in progress: apply nothing, release nothing. */
    TEARDOWN(mayRelease = false, holdsFloor = false, judgesForeground = false),

    /** This process does not own the device. */
    IDLE   (mayRelease = false, holdsFloor = false, judgesForeground = false),

    /** Device-owner, but enforcement is OFF: floors may be released. */
    LIFTED (mayRelease = true,  holdsFloor = false, judgesForeground = false),

    /** Enforcing, but the snapshot has not loaded yet: hold, release nothing. */
    HOLD   (mayRelease = false, holdsFloor = true,  judgesForeground = false),

    /** Fully owned and loaded. */
    FULL   (mayRelease = true,  holdsFloor = true,  judgesForeground = true),
}
