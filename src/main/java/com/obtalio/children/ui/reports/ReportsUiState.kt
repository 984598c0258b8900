package com.obtalio.children.ui.reports

data class ReportsUiState(
    val loading: Boolean = true,
    val days: List<ReportDayUi> = emptyList(),
    /** Index into [days] of the selected day. */
    val selectedIndex: Int = 0,
    val stale: Boolean = false,
) {
    /**
     * Null when days is empty or selectedIndex is out of range, e.g. index 2 with two days.
     */
    val selected: ReportDayUi? get() = days.getOrNull(selectedIndex)

    /** Highest daily total minutes across [days], or 0 when there are none. */
    val peakMinutes: Int get() = days.maxOfOrNull { it.totalMinutes } ?: 0
}
