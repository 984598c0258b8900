/*
 * One day's usage totals together with its per-app rows.
 */
package com.obtalio.children.ui.reports

data class ReportDayUi(
    val dayKey: String,
    val totalMinutes: Int,
    val screenUnlocks: Int,
    val apps: List<ReportAppUi>,
)
