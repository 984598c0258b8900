package com.obtalio.core.engine.spi

/** The ADB lock is never applied and its grace period never elapses. */
object NoAdbLock : AdbLockGate {
    /**
     * Both gates stay false, so nothing ever waits on an ADB lock.
     */
    override fun applied(): Boolean = false
    override fun graceElapsed(): Boolean = false
}
