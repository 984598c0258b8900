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
 * Composable lambdas of the reports screen that capture nothing, created once and
 * shared across compositions.
 */
@Suppress("unused", "PrivatePropertyName", "LocalVariableName", "RedundantVisibilityModifier")
public object ComposableSingletonsReportsScreenKt {
  /**
   * Stateless subtitle pill, created once; the title row below passes it as its trailing slot.
   */
  private val _lambda302862517: @Composable () -> Unit = {
    SpanPill(label = stringResource(id = R.string.reports_subtitle))
  }

  public val lambda302862517: @Composable () -> Unit
    /**
     * The JVM getter name is pinned here, so renaming the property leaves the name callers see
     * unchanged.
     */
    @JvmName("getLambda302862517")
    get() = _lambda302862517

  /**
   * Title row of the list. Its end slot reuses the shared pill instance, so no new lambda is built
   * per composition.
   */
  private val _lambda1216614486: @Composable LazyItemScope.() -> Unit = {
    ScreenTitle(title = stringResource(id = R.string.reports_title), modifier =
        Modifier.padding(vertical = Spacing.md), end = lambda302862517)
  }

  public val lambda1216614486: @Composable LazyItemScope.() -> Unit
    @JvmName("getLambda1216614486")
    get() = _lambda1216614486

  /**
   * Offline note; bottom padding separates it from the rows that follow.
   */
  private val _lambda629590321: @Composable LazyItemScope.() -> Unit = {
    OfflineStrip(text = stringResource(id = R.string.offline_note), modifier = Modifier.padding(bottom = Spacing.sm))
  }

  public val lambda629590321: @Composable LazyItemScope.() -> Unit
    @JvmName("getLambda629590321")
    get() = _lambda629590321

  /**
   * Loading placeholder stretched to full width.
   */
  private val _lambda1441231656: @Composable LazyItemScope.() -> Unit = {
    LoadingBlock(modifier = Modifier.fillMaxWidth())
  }

  public val lambda1441231656: @Composable LazyItemScope.() -> Unit
    @JvmName("getLambda1441231656")
    get() = _lambda1441231656

  /**
   * Empty state for a day with no usage, shown with the bars glyph.
   */
  private val _lambda1704928681: @Composable LazyItemScope.() -> Unit = {
    EmptyState(title = stringResource(id = R.string.reports_no_usage), key = Glyph.BARS)
  }

  public val lambda1704928681: @Composable LazyItemScope.() -> Unit
    @JvmName("getLambda1704928681")
    get() = _lambda1704928681

  /**
   * Apps section header; SECTION_PADDING is shared with other section headers.
   */
  private val _lambda573137776: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(title = stringResource(id = R.string.apps_title), padding = SECTION_PADDING)
  }

  public val lambda573137776: @Composable LazyItemScope.() -> Unit
    @JvmName("getLambda573137776")
    get() = _lambda573137776

  /**
   * Same content as lambda1704928681 but a separate instance.
   */
  private val _lambda1968625706: @Composable LazyItemScope.() -> Unit = {
    EmptyState(title = stringResource(id = R.string.reports_no_usage), key = Glyph.BARS)
  }

  public val lambda1968625706: @Composable LazyItemScope.() -> Unit
    @JvmName("getLambda1968625706")
    get() = _lambda1968625706
}
