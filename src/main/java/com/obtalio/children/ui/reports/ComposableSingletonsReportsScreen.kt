/*
 * Composable lazy-list items for the reports screen, each wrapping one design-system component
 * with a string resource. They cover the title with its subtitle pill, the offline strip, the
 * loading block, the empty state and the apps section header. Being LazyItemScope extensions, they
 * can only be called inside a lazy list item.
 */
package com.obtalio.children.ui.reports

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.obtalio.children.R
import com.obtalio.children.ui.SECTION_PADDING
import com.obtalio.children.ui.SpanPill
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.components.EmptyState
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.LoadingBlock
import com.obtalio.core.design.components.OfflineStrip
import com.obtalio.core.design.components.ScreenTitle
import com.obtalio.core.design.components.SectionHeader

/**
 * Title row of the list, with the subtitle pill in its trailing slot.
 */
@Composable
internal fun LazyItemScope.ReportsIntro() {
  // The subtitle pill goes into the end slot lambda, so ScreenTitle decides where it sits.
  ScreenTitle(title = stringResource(id = R.string.reports_title), modifier =
      Modifier.padding(vertical = Spacing.md), end = {
    SpanPill(text = stringResource(id = R.string.reports_subtitle))
  })
}

@Composable
internal fun LazyItemScope.StaleNotice() {
  // The bottom padding spaces the strip from the item below it.
  OfflineStrip(text = stringResource(id = R.string.offline_note), modifier = Modifier.padding(bottom = Spacing.sm))
}

@Composable
internal fun LazyItemScope.LoadingIndicator() {
  // fillMaxWidth lets the loading block span the whole list width.
  LoadingBlock(modifier = Modifier.fillMaxWidth())
}

@Composable
internal fun LazyItemScope.NoReportData() {
  EmptyState(title = stringResource(id = R.string.reports_no_usage), glyph = Glyph.BARS)
}

@Composable
internal fun LazyItemScope.AppsHeader() {
  // SECTION_PADDING is a shared modifier, so all section headers get the same spacing.
  SectionHeader(text = stringResource(id = R.string.apps_title), modifier = SECTION_PADDING)
}

/**
 * Same content as [NoReportData], for a day whose app list is empty.
 */
@Composable
internal fun LazyItemScope.NoAppsMessage() {
  EmptyState(title = stringResource(id = R.string.reports_no_usage), glyph = Glyph.BARS)
}
