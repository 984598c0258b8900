package com.obtalio.children.ui.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtalio.children.data.ChildDashboardCache
import com.obtalio.children.ui.ChildFormats
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.network.dto.UsageWeek
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Per-app weekly usage, the child's own report. No service call: it reads the cached usage
 * week, so it renders offline.
 */
@HiltViewModel
class ReportsViewModel @Inject constructor(cache: ChildDashboardCache) : ViewModel() {

    private val selected = MutableStateFlow<Int?>(null)          // null = track the default day

    val state: StateFlow<ReportsUiState> = combine(cache.observeUsageWeek(), selected) { cached, sel ->
        if (cached == null) return@combine ReportsUiState(loading = true)
        // A null cache value means nothing is cached yet and shows loading. An empty week does
        // not.
        val days = cached.value.toUi()
        // The index is clamped to 0..size-1, so a selection past the end of a shorter week lands
        // on the last day. coerceAtLeast(0) keeps the range valid for an empty week, where the
        // index becomes 0.
        ReportsUiState(
            loading = false,
            days = days,
            selectedIndex = (sel ?: defaultIndex(days)).coerceIn(0, (days.size - 1).coerceAtLeast(0)),
            stale = EngineHooks.nowMs() - cached.fetchedAt > STALE_AFTER_MS,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), ReportsUiState())

    /** Selects the day by list position (the design's bars are keyed by index, not weekday). */
    fun selectDay(index: Int) {
        // No bounds check here; the state projection clamps the index.
        selected.value = index
    }

    // The most recent day that has any usage; an all-empty week falls back to the last day.
    private fun defaultIndex(days: List<ReportDayUi>): Int {
        // Example: minutes [30, 0, 12, 0] give index 2. Seven all-zero days give 6, and an empty
        // list gives 0.
        return days.indexOfLast { it.totalMinutes > 0 }.takeIf { it >= 0 }
            ?: (days.size - 1).coerceAtLeast(0)
    }

    /**
     * Apps are ordered by minutes, highest first.
     */
    private fun UsageWeek.toUi(): List<ReportDayUi> = days.map { d ->
        ReportDayUi(
            dayKey = d.day,
            totalMinutes = d.totalMinutes,
            screenUnlocks = d.screenUnlocks,
            apps = d.apps.sortedByDescending { it.minutes }.map { app ->
                ReportAppUi(
                    packageName = app.packageName,
                    label = app.label,
                    iconPng = ChildFormats.iconBytes(app.iconB64),
                    minutes = app.minutes,
                    opens = app.opens,
                )
            },
        )
    }

    private companion object {
        /**
         * 10 * 60,000 ms = 600,000 ms, i.e. ten minutes.
         */
        const val STALE_AFTER_MS = 10 * 60_000L
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
