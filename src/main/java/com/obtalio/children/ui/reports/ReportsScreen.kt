/*
 * Shows a week of screen time as a bar chart, with details for one chosen day. ReportsScreen
 * collects the view model's state and passes it to ReportsContent, which reports taps on a bar
 * back through selectDay. ReportsContent builds a single lazy column: the intro, an optional stale
 * notice, and then either a loading row or the chart followed by the chosen day's header, stats
 * and app rows. Bars are scaled against state.peakMinutes, while each app row's progress is scaled
 * against the largest app total for that day.
 */
package com.obtalio.children.ui.reports

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obtalio.children.R
import com.obtalio.children.ui.ChildFormats
import com.obtalio.children.ui.SECTION_PADDING
import com.obtalio.core.design.Motion
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.components.APP_ICON_SIZE
import com.obtalio.core.design.components.AppRuleRow
import com.obtalio.core.design.components.SealWeekBars
import com.obtalio.core.design.components.SectionHeader
import com.obtalio.core.design.components.StatItem
import com.obtalio.core.design.components.StatStrip
import com.obtalio.core.design.components.ObtalioCard
import com.obtalio.core.design.components.WeekBar
import com.obtalio.core.design.components.groupedItem
import com.obtalio.core.design.components.groupedPosition
import com.obtalio.core.design.components.navBarClearance

/**
 * Fixed height given to SealWeekBars as chartHeight.
 */
private val CHART_HEIGHT = 140.dp

/** Leading inset of grouped report rows: padding + app icon + gap. */
internal val ROW_DIVIDER_INSET = Spacing.rowPaddingHorizontal + APP_ICON_SIZE + Spacing.sm

/** Reports tab: a weekday chart of screen time, with a per-app
 * breakdown for the selected day. */
@Composable
fun ReportsScreen(
    modifier: Modifier = Modifier,
    viewModel: ReportsViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so updates stop while the screen is below STARTED and
    // resume afterwards.
    val state by viewModel.state.collectAsStateWithLifecycle()
    ReportsContent(state, viewModel::selectDay, modifier)
}

/**
 * Draws a ReportsUiState without touching the view model. Day taps come out through onSelectDay as
 * indices into state.days, not positions on the chart.
 */
@Composable
fun ReportsContent(
    state: ReportsUiState,
    onSelectDay: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val selected = state.selected
    // These two strings are looked up once here and then reused by every app row below.
    val appName = stringResource(R.string.app_name)
    val unknownLabel = stringResource(R.string.app_unknown)
    // Adds navBarClearance to the bottom padding, so the last row can scroll above that space.
    val contentPadding = PaddingValues(bottom = Spacing.sm + navBarClearance())

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = Spacing.gutter),
        contentPadding = contentPadding,
    ) {
        item { ReportsIntro() }
        // The stale notice sits under the intro and appears even while loading.
        if (state.stale) {
            item { StaleNotice() }
        }
        if (state.loading) {
            item { LoadingIndicator() }
            // Returning from the builder ends the list after the loading row, so the chart and day
            // details are left out until loading finishes.
            return@LazyColumn
        }

        item {
            // The chart shows the days in reverse order, so indices are mirrored
            // around the last index of the list.
            val newestIndex = state.days.lastIndex
            ObtalioCard(modifier = Modifier.padding(top = Spacing.xs)) {
                // The chart reads days in reverse. With 7 days, newestIndex is 6, so selectedIndex
                // 6 becomes chart index 0, and a tap on chart index 2 calls onSelectDay(4).
                val newestFirst = state.days.asReversed()
                SealWeekBars(
                    days = newestFirst.map {
                        it.weekBar(context, peakMinutes = state.peakMinutes)
                    },
                    selectedIndex = newestIndex - state.selectedIndex,
                    onSelect = { onSelectDay(newestIndex - it) },
                    chartHeight = CHART_HEIGHT,
                )
            }
        }

        // With no chosen day, the chart stays visible and only the day details are replaced by
        // NoReportData.
        if (selected == null) {
            item { NoReportData() }
            return@LazyColumn
        }

        item {
            SectionHeader(
                text = ChildFormats.weekday(context, selected.dayKey),
                modifier = SECTION_PADDING,
            )
        }

        item {
            StatStrip(
                stats = listOf(
                    StatItem(
                        value = ChildFormats.hoursMinutes(selected.totalMinutes),
                        label = stringResource(R.string.reports_screen_time),
                    ),
                    StatItem(
                        value = selected.screenUnlocks.toString(),
                        label = stringResource(R.string.reports_screen_unlocks),
                    ),
                ),
            )
        }

        item { AppsHeader() }

        // An empty app list shows a message in place of the rows, and appPeak is never computed.
        if (selected.apps.isEmpty()) {
            item { NoAppsMessage() }
        } else {
            // The floor of 1 keeps the division below from dividing by zero. Apps with 30 and 15
            // minutes get fractions 1.0 and 0.5, and if every app has 0 minutes, every bar is 0.
            val appPeak = selected.apps.maxOf(ReportAppUi::minutes).coerceAtLeast(1)
            // Rows are keyed by packageName so animateItem can follow them when the day changes.
            // Lazy list keys must be unique, so each package may appear only once per day.
            itemsIndexed(selected.apps, key = { _, app -> app.packageName }) { index, app ->
                val fraction by animateFloatAsState(
                    targetValue = app.minutes / appPeak.toFloat(),
                    animationSpec = tween(100, easing = Motion.rise),
                    label = "reportAppShare",
                )
                // This app's own package is labelled with app_name. Other packages go through
                // shownName, with unknownLabel as its argument. groupedPosition uses index and
                // list size to place each row in the group.
                AppRuleRow(
                    label = if (app.packageName == context.packageName) {
                        appName
                    } else {
                        app.shownName(unknownLabel)
                    },
                    packageName = app.packageName,
                    iconPng = app.iconPng,
                    modifier = Modifier
                        .animateItem(
                            fadeInSpec = tween(200, easing = Motion.rise),
                            placementSpec = tween(320, easing = Motion.rise),
                            fadeOutSpec = tween(200, easing = Motion.rise),
                        )
                        .groupedItem(
                            position = groupedPosition(index, selected.apps.size),
                            dividerStart = ROW_DIVIDER_INSET,
                        )
                        .padding(
                            horizontal = Spacing.rowPaddingHorizontal,
                            vertical = Spacing.xxs,
                        ),
                    secondary = ChildFormats.latin(
                        context,
                        R.string.reports_opens,
                        app.opens,
                    ),
                    trailing = ChildFormats.hoursMinutes(app.minutes),
                    progress = fraction,
                )
            }
        }
    }
}

/**
 * Builds one chart bar. For example, 90 minutes against a peak of 120 gives a fraction of 0.75,
 * and a peak of zero or less gives 0. The description joins the full weekday name and the
 * formatted minutes with a comma.
 */
private fun ReportDayUi.weekBar(
    context: Context,
    peakMinutes: Int,
): WeekBar = WeekBar(
    label = ChildFormats.weekdayShort(context, dayKey),
    fraction = if (peakMinutes <= 0) 0f else totalMinutes / peakMinutes.toFloat(),
    description = "${ChildFormats.weekday(context, dayKey)}, " +
        ChildFormats.minutes(context, totalMinutes),
)
