package com.obtalio.core.design.components

import android.graphics.BitmapFactory
import android.util.Base64

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import com.obtalio.core.design.Border
import com.obtalio.core.design.ObtalioTheme

/** Default avatar diameter. */
val AVATAR_SIZE = 40.dp

/** The size at which the label steps up to `headlineSmall`. */
private val AVATAR_LARGE = 52.dp

/** The glyph's own size relative to the circle around it. */
private const val AVATAR_GLYPH_RATIO = 0.55f

/**
 * Circular avatar.
 *
 * [size] defaults to [AVATAR_SIZE].
 *
 * A [bitmap] wins over an [initial], which wins over the [glyph]
 * placeholder.
 */
@Composable
fun Avatar(
    modifier: Modifier = Modifier,
    initial: Char? = null,
    bitmap: ImageBitmap? = null,
    size: Dp = AVATAR_SIZE,
    glyph: Glyph = Glyph.USER,
) {
    val colors = MaterialTheme.colorScheme
    // The clip keeps the cropped square image inside the circle.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(colors.surfaceContainerHigh, CircleShape)
            .border(Border.hairline, ObtalioTheme.colors.lineStrong, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // With the default size, the glyph is 0.55 × 40.dp = 22.dp.
        when {
            // Scale uniformly and crop to fill the circle.
            bitmap != null -> Image(
                bitmap = bitmap,
                contentDescription = null,
                modifier = Modifier.size(size),
                contentScale = ContentScale.Crop,
            )
            initial != null -> Text(
                text = initial.toString(),
                color = ObtalioTheme.colors.accent,
                style = if (size >= AVATAR_LARGE) {
                    // Chosen from 52.dp upwards; the 40.dp default uses titleMedium.
                    MaterialTheme.typography.headlineSmall
                } else {
                    MaterialTheme.typography.titleMedium
                },
            )
            else -> GlyphIcon(
                glyph = glyph,
                tint = colors.onSurfaceVariant,
                // 55% of the circle.
                size = AVATAR_GLYPH_RATIO * size,
            )
        }
    }
}

/**
 * The first letter or digit of [name], upper-cased, or null when there is
 * none.
 */
fun avatarInitial(name: String?): Char? =
    name?.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()

/**
 * Decodes a stored `data:` URI profile picture into a circle-sized bitmap,
 * once.
 *
 * `remember`ed on the raw string: the decode runs synchronously during
 * composition, so without it every recompose would decode again.
 * A corrupt or oversized value decodes to null and the screen still renders.
 */
@Composable
fun rememberAvatarBitmap(dataUri: String?, size: Dp = AVATAR_SIZE): ImageBitmap? {
    // At density 2.625 the default 40.dp gives a 105 px target.
    val px = with(LocalDensity.current) { size.roundToPx() }
    // Keyed on the pixel target too, so a different size decodes again.
    return remember(dataUri, px) { decodeAvatar(dataUri, px) }
}

private fun decodeAvatar(dataUri: String?, targetPx: Int): ImageBitmap? {
    // The scheme match is case-sensitive, so "DATA:" is rejected.
    if (dataUri == null || !dataUri.startsWith(DATA_URI_SCHEME)) return null
    // Everything after the first comma is the payload; the header before it is not inspected.
    val comma = dataUri.indexOf(',')
    if (comma < 0) return null

    val bytes = try {
        // Malformed Base64 throws IllegalArgumentException, which means no picture.
        Base64.decode(dataUri.substring(comma + 1), Base64.DEFAULT)
    } catch (_: IllegalArgumentException) {
        return null
    }
    return decodeBoundedBitmap(bytes, targetPx)
}

/**
 * Decodes [bytes] to a bitmap sub-sampled towards [targetPx], or null.
 *
 * Bounds are read first ([BitmapFactory.Options.inJustDecodeBounds]) so a
 * large payload is sub-sampled while decoding rather than allocated
 * whole. Anything that cannot be decoded, or that the plan refuses,
 * resolves to null.
 */
internal fun decodeBoundedBitmap(bytes: ByteArray, targetPx: Int): ImageBitmap? {
    // An empty payload, such as "data:,", never reaches BitmapFactory.
    if (bytes.isEmpty()) return null
    return try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Fills only outWidth and outHeight; no pixels are allocated, and the returned bitmap is
        // ignored.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)

        when (val plan = bitmapDecodePlan(bounds.outWidth, bounds.outHeight, targetPx)) {
            // A refused size yields null, the same as any undecodable input.
            BitmapDecodePlan.Refuse -> null
            is BitmapDecodePlan.Sample -> {
                // A fresh Options, because reusing bounds would keep inJustDecodeBounds set and
                // decode no pixels.
                val options = BitmapFactory.Options().apply { inSampleSize = plan.inSampleSize }
                // decodeByteArray returns null for data it cannot decode.
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                bitmap?.asImageBitmap()
            }
        }
    } catch (_: RuntimeException) {
        null
    } catch (_: OutOfMemoryError) {
        // Catching OutOfMemoryError lets an oversized image resolve to null instead of crashing
        // composition.
        null
    }
}

private const val DATA_URI_SCHEME = "data:"
