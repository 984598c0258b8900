/*
 * Detaches observer from lifecycleOwner's lifecycle when the DisposableEffect returning this
 * result is disposed, so its lifecycle event callbacks end there.
 */
package com.obtalio.children.selfbind

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() { lifecycleOwner.lifecycle.removeObserver(observer) }
}
