package com.obtalio.children.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtalio.children.data.ChildDashboardCache
import com.obtalio.children.network.ChildMeDto
import com.obtalio.children.sync.ChildEntitlement
import com.obtalio.children.sync.ChildLapseStore
import com.obtalio.children.sync.ChildSyncCoordinator
import com.obtalio.core.engine.spi.EngineHooks
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Home dashboard.
 *
 * The profile, its fetch time and the supervision slot are observed straight from
 * [ChildDashboardCache.observeMe]. There is no fetch here; [refresh] only asks
 * [ChildSyncCoordinator] for an immediate sync, and the cache flow delivers the result.
 *
 * Staleness is computed locally from `fetchedAt`.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val cache: ChildDashboardCache,
    private val coordinator: ChildSyncCoordinator,
    private val lapse: ChildLapseStore,
) : ViewModel() {

    /**
     * A StateFlow drops a value equal to the current one, so the same text shows again only after
     * clearToast resets it to null.
     */
    private val toast = MutableStateFlow<String?>(null)

    /** The most recent day of the cached usage week; `null` until a usage fetch lands. */
    private val latestDay = cache.observeUsageWeek()
        .map { cached ->
            cached?.value?.days?.lastOrNull()?.let { day ->
                DayFigures(day.day, day.totalMinutes, day.screenUnlocks)
            }
        }
        .distinctUntilChanged()

    /**
     * combine waits until all four sources have emitted once. Until then, subscribers see the
     * default HomeUiState().
     */
    val state: StateFlow<HomeUiState> = combine(
        cache.observeMe(),
        latestDay,
        toast,
        lapse.standing,
    ) { cached, figures, t, standing ->
        val me = cached?.value
        // Staleness is evaluated only when one of the four sources emits, so elapsed time alone
        // never flips `stale`. A fetch at t and an emission at t + 11 min gives 660,000 ms >
        // 600,000, so the state is stale.
        HomeUiState(
            me = me,
            // 0 on a first launch with no cache.
            fetchedAt = cached?.fetchedAt ?: 0L,
            slot = resolveSlot(me),
            // Stale = the cache has been read and is older than the threshold.
            // A device with no fetch yet reports stale=false; `loading` covers that case.
            stale = cached != null &&
                (EngineHooks.nowMs() - cached.fetchedAt) > STALE_AFTER_MS,
            toast = t,
            latestDay = figures,
            protecting = standing.protecting,
            lapsed = standing.lapsed,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS),
        HomeUiState(),
    )

    /** Acknowledge a transient [HomeUiState.toast] after the snackbar shows. */
    fun clearToast() {
        toast.value = null
    }

    /** Asks for an immediate sync; the `state` flow picks up the refreshed cache row. */
    fun refresh() {
        coordinator.requestImmediateSync()
    }

    /**
     * Resolution order for the persistent supervision slot. When both apply,
     * SUPERVISOR wins; the team-management slot only shows without a supervisor.
     */
    private fun resolveSlot(me: ChildMeDto?): Slot? = when {
        // This check runs first, so a supervisor hides the team slot even when managedByAdmin is
        // true.
        me?.supervisor != null -> Slot.SUPERVISOR
        me?.managedByAdmin == true -> Slot.MANAGED_BY_TEAM
        else -> null
    }

    private companion object {
        /** Ten minutes. A fetch older than this marks the state as stale. */
        const val STALE_AFTER_MS = 10L * 60_000L
        const val STATE_ACTIVE = "active"
        /**
         * Keeps the upstream flows alive for 5 s after the last subscriber leaves, so a quick
         * resubscribe does not restart them.
         */
        const val STOP_TIMEOUT_MS = 5_000L
    }

    /** Figures of a single usage day shown on the day-summary card. */
    data class DayFigures(
        val dayKey: String,
        val minutes: Int,
        val screenUnlocks: Int,
    )

    /**
     * The defaults form the initial state: loading and offersRetry are true and sealLit is false.
     */
    data class HomeUiState(
        val me: ChildMeDto? = null,
        val fetchedAt: Long = 0L,
        /** Persistent supervision slot; `null` when neither case applies. Resolution order in [resolveSlot]. */
        val slot: Slot? = null,
        val stale: Boolean = false,
        /** Optional snackbar text for transient user-facing signals; cleared by [clearToast]. */
        val toast: String? = null,
        /** Most recent day of the cached usage week; `null` until a usage fetch lands. */
        val latestDay: DayFigures? = null,
        val protecting: Boolean = true,
        val lapsed: Boolean = false,
    ) {
        /**
         * An empty string stands in when no profile exists; sealLit checks loading first, so it is
         * never lit then.
         */
        val state: String get() = me?.state ?: ""
        val loading: Boolean get() = me == null
        /** Effective protection standing for the seal. */
        val shownState: String get() = ChildEntitlement.shownState(state, protecting, lapsed)

        /** Lit only once the profile has loaded and the effective standing is active. */
        val sealLit: Boolean get() = !loading && shownState == STATE_ACTIVE

        /** Retry is offered while nothing has loaded yet or the cache is stale. */
        val offersRetry: Boolean get() = loading || stale
    }

    enum class Slot {
        /** A linked supervisor is supervising this device. */
        SUPERVISOR,
        /** The device is managed by the admin team (`managedByAdmin`). */
        MANAGED_BY_TEAM,
    }
}
