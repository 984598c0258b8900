/*
 * Each invocation calls pairStepBegin with the captured context and notifyLauncher, just as
 * PairStepBeginFirst does.
 */
package com.obtalio.children.selfbind

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher

internal class PairStepBeginSecond(
    private val context: Context,
    private val notifyLauncher: ManagedActivityResultLauncher<String, Boolean>,
) : () -> Unit {
    override fun invoke() { pairStepBegin(context, notifyLauncher) }
}
