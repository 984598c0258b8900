package com.obtalio.children.sync

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import kotlin.math.min

/**
 * Turns a picked picture into a square PNG avatar and into its base64 form, shrinking it to
 * smaller sizes until the base64 text fits [MAX_B64_CHARS].
 */
object ChildAvatar {

    private const val TAG = "ChildAvatar"

    /** Avatar sizes to try, largest first. */
    private val SIZES_PX = intArrayOf(256, 192, 128)

    /** Longest base64 avatar that is sent. */
    private const val MAX_B64_CHARS = 400_000

    /**
     * Decodes [uri] and crops it to a square from the centre. Null when the file cannot be read
     * or decoded.
     */
    fun readSquarePng(resolver: ContentResolver, uri: Uri): ByteArray? = try {
        // The first pass fills in only the picture's width and height, without loading pixels, so
        // the sample size can be chosen before the full decode.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        val side = SIZES_PX.first()
        val options = BitmapFactory.Options().apply {
            // For example, 4000x3000 with a 256 target gives 8, which decodes at 500x375.
            inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, side)
        }
        // The first stream has already been read, so the picture is opened a second time.
        val decoded = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        decoded?.let { toSquarePng(it, side) }
    } catch (e: Exception) {
        Log.e(TAG, "Could not read the picked image", e)
        null
    }

    /**
     * The base64 (no wrap) form of [png] in at most [MAX_B64_CHARS] characters, or null when
     * there is no picture or it does not fit even at the smallest size.
     */
    fun encode(png: ByteArray?): String? {
        if (png == null || png.isEmpty()) return null
        val b64 = Base64.encodeToString(png, Base64.NO_WRAP)
        // When the picture already fits, it is sent unchanged and never re-decoded.
        if (b64.length <= MAX_B64_CHARS) return b64
        // Too long: decode once and try the smaller sizes.
        val source = try {
            BitmapFactory.decodeByteArray(png, 0, png.size)
        } catch (e: Exception) {
            Log.e(TAG, "Could not re-decode the avatar to shrink it", e)
            null
        }
        if (source == null) return null
        // The largest size is skipped because it is the size readSquarePng already makes.
        for (size in SIZES_PX.drop(1)) {
            // A size that fails to encode moves on to the next, smaller one.
            val shrunk = toSquarePng(source, size) ?: continue
            val shrunkB64 = Base64.encodeToString(shrunk, Base64.NO_WRAP)
            if (shrunkB64.length <= MAX_B64_CHARS) return shrunkB64
        }
        Log.e(TAG, "The avatar will not fit in $MAX_B64_CHARS characters - not sending it")
        return null
    }

    /**
     * Cuts [source] to a square from the centre and scales it to [sizePx]. Null when that fails,
     * so the caller can go on with another size.
     */
    private fun toSquarePng(source: Bitmap, sizePx: Int): ByteArray? = try {
        // For a 500x375 picture, the side is 375 and the crop starts at x 62, y 0.
        val side = min(source.width, source.height)
        val square = Bitmap.createBitmap(
            source,
            (source.width - side) / 2,
            (source.height - side) / 2,
            side,
            side,
        )
        // A source smaller than sizePx is scaled up here.
        val scaled = Bitmap.createScaledBitmap(square, sizePx, sizePx, true)
        ByteArrayOutputStream().use { out ->
            scaled.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, out)
            out.toByteArray()
        }
    } catch (e: Exception) {
        Log.e(TAG, "Could not square the avatar at $sizePx px", e)
        null
    }

    /**
     * The largest power of two that still keeps both sides of the decoded picture at or above
     * [target]; 1 when the bounds are unknown.
     */
    private fun sampleSize(width: Int, height: Int, target: Int): Int {
        // Unreadable bounds leave the width and height at zero or below.
        if (width <= 0 || height <= 0) return 1
        var sample = 1
        while ((width / (sample * 2)) >= target && (height / (sample * 2)) >= target) sample *= 2
        return sample
    }

    /**
     * PNG is lossless, so compress ignores this quality value.
     */
    private const val PNG_QUALITY = 100
}
