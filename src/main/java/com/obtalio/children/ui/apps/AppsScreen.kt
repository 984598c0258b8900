/*
 * Renders the child's list of app time limits. AppsScreen collects the view model's state and
 * passes it to AppsContent, which depends only on that state. AppsContent fills one lazy column:
 * the trust icon first, a stale-data caption when flagged, then exactly one of a loading caption,
 * one of two empty states, or one animated row per app. Each row's status text, usage figures and
 * progress bar come from that app's limit, usage and depletion fields.
 */
package com.obtalio.children.ui.apps

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.obtalio.children.R
import com.obtalio.children.ui.ChildFormats
import com.obtalio.core.design.Motion
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.components.APP_ICON_SIZE
import com.obtalio.core.design.components.AppRuleRow
import com.obtalio.core.design.components.groupedItem
import com.obtalio.core.design.components.groupedPosition
import com.obtalio.core.design.components.navBarClearance

// The separator's leading inset: clears the row's horizontal padding, the icon, and the gap
// between them.
private val ROW_DIVIDER_INSET = Spacing.rowPaddingHorizontal + APP_ICON_SIZE + Spacing.sm

/** The app time-limit list. */
@Composable
fun AppsScreen(
    modifier: Modifier = Modifier,
    model: AppsViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so updates are not collected while the screen is below the
    // started state.
    val state by model.state.collectAsStateWithLifecycle()
    AppsContent(state = state, modifier = modifier)
}

@Composable
fun AppsContent(
    state: AppsUiState,
    modifier: Modifier = Modifier,
) {
    // Needed by ChildFormats.minutes inside the row text.
    val context = LocalContext.current
    // Resolved once here and passed to shownName as the fallback label for every row.
    val unknownApp = stringResource(R.string.app_unknown)

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = Spacing.gutter),
        // Bottom padding clears the navigation bar: sm-gap + on-screen clearance.
        contentPadding = PaddingValues(bottom = Spacing.sm + navBarClearance()),
    ) {
        item { AppsTrustIcon() }

        // Added outside the when, so the caption can appear alongside loading, empty or filled
        // content.
        if (state.stale) {
            item { StaleDataCaption() }
        }

        when {
            // Checked first, so an empty list that is still loading shows the caption rather than
            // an empty state.
            state.loading -> item {
                Caption(modifier = Modifier.padding(top = Spacing.xs))
            }

            // An empty list shows the first-use state unless both protecting and allowlistRuns are
            // true. With both true it falls through to the no-match state below.
            state.apps.isEmpty() && !(state.protecting && state.allowlistRuns) -> item {
                FirstUseEmptyState()
            }

            state.apps.isEmpty() -> item { NoQueryMatchEmptyState() }

            else -> {
                // The package name is the row's identity for animateItem and for keeping row state
                // across updates. Compose rejects duplicate keys, so each package must appear
                // once.
                itemsIndexed(state.apps, key = { _, app -> app.packageName }) { index, ui ->
                    // Animated fill of the row's limit progress; 0 when the row has no limit.
                    val progressTarget = ui.progress ?: 0f
                    // Eases to the new value over 100 ms. A null progress animates towards 0, but
                    // the bar itself is hidden below.
                    val progressAnimated by animateFloatAsState(
                        targetValue = progressTarget,
                        animationSpec = tween(100, easing = Motion.rise),
                        label = "appLimitProgress",
                    )
                    // The index and list size are passed to groupedPosition so the row's grouped
                    // styling depends on where it sits in the list.
                    AppRuleRow(
                        label = ui.shownName(unknownApp),
                        packageName = ui.packageName,
                        iconPng = ui.iconPng,
                        modifier = Modifier
                            .animateItem(
                                fadeInSpec = tween(200, easing = Motion.rise),
                                placementSpec = tween(320, easing = Motion.rise),
                                fadeOutSpec = tween(200, easing = Motion.rise),
                            )
                            .groupedItem(groupedPosition(index, state.apps.size), dividerStart = ROW_DIVIDER_INSET)
                            .padding(horizontal = Spacing.rowPaddingHorizontal, vertical = Spacing.xxs),
                        secondary = when {
                            // Checked before the limit, so a depleted row with a limit shows time
                            // up instead of the remaining time.
                            ui.depleted -> stringResource(R.string.apps_time_up)
                            // A missing remainingToday is formatted as 0 minutes.
                            ui.limitMinutes != null -> stringResource(
                                R.string.apps_remaining,
                                ChildFormats.minutes(context, ui.remainingToday ?: 0),
                            )
                            else -> stringResource(R.string.apps_no_limit)
                        },
                        secondaryDanger = ui.depleted,
                        trailing = ui.limitMinutes?.let {
                            "${ChildFormats.hoursMinutes(ui.usedToday)} / ${ChildFormats.hoursMinutes(it)}"
                        },
                        progress = ui.progress?.let { progressAnimated },
                        // Depleted rows show the progress as exhausted.
                        progressDepleted = ui.depleted,
                    )
                }
            }
        }
    }
}
