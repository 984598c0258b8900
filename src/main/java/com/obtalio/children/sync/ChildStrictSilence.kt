package com.obtalio.children.sync

import android.content.Context
import android.util.Log

import com.obtalio.core.engine.calls.StrictSessionAudio
import com.obtalio.core.engine.spi.EnforcementTick
import com.obtalio.core.engine.spi.EngineHooks

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the phone silent for the whole of a strict focus session and restores its sound
 * afterwards.
 *
 * The decision lives in [StrictSilenceRule]; the mechanism is [StrictSessionAudio].
 * Nothing is changed while a teardown is in progress.
 */
@Singleton
class ChildStrictSilence @Inject constructor(
    @ApplicationContext private val context: Context,
) : EnforcementTick {
    override fun onTick(nowMs: Long) {
        try {
            // Returning here skips the rule entirely, so whatever audio state is already applied
            // stays as it is until teardown ends.
            if (EngineHooks.teardown.inProgress()) return
            val step = StrictSilenceRule.next(
                EngineHooks.snapshot(),
                nowMs,
                enforcing = EngineHooks.enforcing(),
                silenced = StrictSessionAudio.isApplied(context),
            )
            when (step) {
                SilenceStep.SILENCE -> {
                    StrictSessionAudio.begin(context)
                    Log.i(TAG, "Strict focus: the phone is silent")
                }
                SilenceStep.RESTORE -> {
                    StrictSessionAudio.restore(context)
                    Log.i(TAG, "Strict focus over: the phone's sound is back")
                }
                // Nothing was decided to change, so the audio state is left alone.
                SilenceStep.NONE -> Unit
            }
        } catch (e: Exception) {
            // The error is logged, not thrown, so one failed tick does not reach the caller and
            // the next tick tries again.
            Log.e(TAG, "Strict focus silence tick failed", e)
        }
    }

    private companion object {
        const val TAG = "ChildStrictSilence"
    }
}
