package com.obtalio.children.selfbind

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log

import com.obtalio.core.data.locale.AppLocales

/**
 * Voice clips for the self-bind wizard, bundled as raw resources named `selfbind_v_<key>`.
 *
 * Clips are looked up by name at runtime, so a key without a matching file is simply silent.
 */
internal object SelfBindVoice {
    private const val TAG = "SelfBindVoice"
    private const val PREFIX = "selfbind_v_"

    @Volatile private var player: MediaPlayer? = null

    /** Key of the clip last started (or last requested while no clip for it exists). Repeat [play]
     * calls for the same key while its clip is still playing are no-ops. */
    @Volatile private var current: String? = null

    /** When false, [play] and [retryThen] do nothing. */
    @Volatile var enabled: Boolean = true

    /** Plays the clip for [key], stopping any clip already playing. Harmless no-op if no matching
     * file ships yet, and a no-op when [enabled] is false. */
    @Synchronized
    fun play(context: Context, key: String) {
        if (!enabled) return
        // Same key still playing → no restart.
        if (key == current && player?.isPlaying == true) return
        // Resolve the clip against the app's chosen locale.
        val ctx = AppLocales.wrap(context)
        val res = ctx.resources.getIdentifier(PREFIX + key, "raw", context.packageName)
        if (res == 0) {
            // Clip not shipped yet — remember the key anyway.
            Log.d(TAG, "no clip for $key yet (res/raw/$PREFIX$key)")
            // Any clip already playing is not stopped here. A repeat call for this key looks the
            // clip up again, since no player is playing it.
            current = key
            return
        }
        // stop() clears current, so the key is recorded after it.
        stop()
        current = key
        try {
            // MediaPlayer.create returns null when it cannot prepare the clip; player then stays
            // null while current keeps the key.
            player = MediaPlayer.create(ctx, res)?.apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                // The identity check keeps a finished older player from clearing a newer one that
                // replaced it.
                setOnCompletionListener { mp -> mp.release(); if (player === mp) player = null }
                start()
            }
        } catch (e: Exception) {
            Log.w(TAG, "could not play $key", e)
        }
    }

    /**
     * Plays the retry clip first, then the clip for [key] once it completes. Without a retry clip
     * (or if it fails to play), plays [key] directly; same [enabled] contract as [play].
     */
    @Synchronized
    fun retryThen(context: Context, key: String) {
        if (!enabled) return
        val ctx = AppLocales.wrap(context)
        val res = ctx.resources.getIdentifier(PREFIX + "retry", "raw", context.packageName)
        if (res == 0) {
            play(context, key)
            return
        }
        stop()
        // The prefix keeps play(key) from matching current during the retry clip, so such a call
        // replaces the retry clip at once.
        current = "retry:$key"
        try {
            player = MediaPlayer.create(ctx, res)?.apply {
                setOnCompletionListener { mp ->
                    mp.release()
                    if (player === mp) player = null
                    // Both fields are cleared first so the chained play starts fresh instead of
                    // taking the same-key no-op path.
                    current = null
                    // play re-checks enabled, so turning voice off during the retry clip skips the
                    // follow-up.
                    play(context, key)
                }
                start()
            }
        } catch (e: Exception) {
            Log.w(TAG, "could not play retry", e)
            // If the retry clip throws, the follow-up clip still plays.
            play(context, key)
        }
    }

    /**
     * Stops and releases any clip and forgets the current key; with nothing playing it only resets
     * state.
     */
    @Synchronized
    fun stop() {
        // Errors from stop or release are swallowed so player and current are always reset below.
        try { player?.let { if (it.isPlaying) it.stop(); it.release() } } catch (_: Exception) {}
        player = null
        current = null
    }
}
