/*
 * Composables that render one-off rows of an apps list: a title, an offline note, a loading
 * placeholder, a centred badge and an empty message. Every one extends LazyItemScope, so it can
 * only be called inside a lazy list's item content.
 */
package com.obtalio.children.ui.apps

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.obtalio.children.R
import com.obtalio.core.design.IconSize
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.components.EmptyState
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.GlyphBadge
import com.obtalio.core.design.components.LoadingBlock
import com.obtalio.core.design.components.OfflineStrip
import com.obtalio.core.design.components.ScreenTitle

/**
 * Renders the apps title text as a ScreenTitle with medium vertical padding.
 */
@Composable internal fun LazyItemScope.AppsTrustIcon() {
    ScreenTitle(stringResource(R.string.apps_title), Modifier.padding(vertical = Spacing.md))
}
@Composable internal fun LazyItemScope.StaleDataCaption() {
    OfflineStrip(stringResource(R.string.offline_note), Modifier.padding(bottom = Spacing.sm))
}
/**
 * The caller's modifier comes first and fillMaxWidth is appended, so any size or padding the
 * caller passes applies before the block stretches to full width.
 */
@Composable internal fun LazyItemScope.Caption(modifier: Modifier = Modifier) { LoadingBlock(modifier.fillMaxWidth()) }
@Composable internal fun LazyItemScope.FirstUseEmptyState() {
    // Extra-large vertical padding and centred alignment put the badge in the middle of a
    // full-width row, and no text is shown.
    Box(Modifier.fillMaxWidth().padding(vertical = Spacing.xxl), contentAlignment = Alignment.Center) {
        GlyphBadge(Glyph.APP, size = IconSize.emptyBadge)
    }
}
@Composable internal fun LazyItemScope.NoQueryMatchEmptyState() { EmptyState(stringResource(R.string.apps_empty), glyph = Glyph.APP) }
