package com.obtalio.core.engine.policy

/**
 * The per-package actions a suspension pass will take, computed purely from facts
 * so the mapping is testable without IPC. An app lands in exactly one of
 * [toSuspend] / [toRelease]; [toHide] / [toUnhideExplicitly] are an independent
 * axis.
 */
internal data class SuspensionPlan(
    val toSuspend: List<String>,
    val toRelease: List<String>,
    val toHide: List<String>,
    val toUnhideExplicitly: List<String>,
)
