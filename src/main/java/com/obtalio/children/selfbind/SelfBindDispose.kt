/*
 * Effect result that stops SelfBindVoice when its DisposableEffect is disposed.
 */
package com.obtalio.children.selfbind

import androidx.compose.runtime.DisposableEffectResult

class SelfBindDispose : DisposableEffectResult {
    override fun dispose() { SelfBindVoice.stop() }
}
