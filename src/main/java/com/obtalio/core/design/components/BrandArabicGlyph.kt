package com.obtalio.core.design.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.paddingFrom
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.obtalio.core.design.NotoKufi
import com.obtalio.core.design.ObtalioTheme

/** The glyph's font size as a fraction of its box. */
private const val BRAND_GLYPH_SCALE = 0.5f

/**
 * The brand's Arabic mark: [text] in black Noto Kufi and the brand ink, centred in a square of
 * [size] with its baseline [baseline] below the top. Sized in dp, so font scaling leaves it as is.
 */
@Composable
fun BrandArabicGlyph(text: String, size: Dp, baseline: Dp, modifier: Modifier = Modifier) {
    val fontSize = with(LocalDensity.current) { (size * BRAND_GLYPH_SCALE).toSp() }
    Box(modifier.size(size), contentAlignment = Alignment.TopCenter) {
        Text(
            text,
            modifier = Modifier.paddingFrom(FirstBaseline, before = baseline),
            color = ObtalioTheme.colors.brand,
            style = TextStyle(fontFamily = NotoKufi, fontWeight = FontWeight.W900, fontSize = fontSize),
            maxLines = 1,
            softWrap = false,
        )
    }
}
