/*
 * Zero-argument callback that runs pairStepBegin with the stored context and notifyLauncher, a
 * launcher taking a String and reporting a Boolean.
 */
package com.obtalio.children.selfbind

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher

internal class PairStepBeginFirst(
    private val context: Context,
    private val notifyLauncher: ManagedActivityResultLauncher<String, Boolean>,
) : () -> Unit {
    override fun invoke() { pairStepBegin(context, notifyLauncher) }
}
