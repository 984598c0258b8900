package com.obtalio.children.ui.shell

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtalio.children.data.ChildDashboardCache
import com.obtalio.children.network.ChildMeDto
import com.obtalio.children.sync.ChildEntitlement
import com.obtalio.children.sync.ChildLapseStore
import com.obtalio.children.sync.ChildSyncCoordinator
import com.obtalio.core.data.TokenStore
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.spi.EngineHooks
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * The child shell's state machine. Pure projection over the device token + the cached dashboard
 * + the standing store. Gating is decided by [resolveShellGate].
 */
@HiltViewModel
class ShellViewModel @Inject constructor(
    private val cache: ChildDashboardCache,
    private val tokens: TokenStore,
    private val coordinator: ChildSyncCoordinator,
    private val lapse: ChildLapseStore,
    /** The managed-mode gate: without Device Owner there is no protection, so the shell routes
     *  to setup. Checked on every emission of [state]. */
    private val deviceOwner: DeviceOwnerManager,
) : ViewModel() {

    enum class Gate { LOADING, NEEDS_SETUP, ONBOARDING, LINK, LOCKED, DASHBOARD }

    /**
     * [fetchedAt]/[stale] age the cached me (0/false = never). [protecting]/[lapsed] come from
     * the lapse standing.
     */
    data class ShellState(
        val gate: Gate = Gate.LOADING,
        val me: ChildMeDto? = null,
        val fetchedAt: Long = 0L,
        val stale: Boolean = false,
        val protecting: Boolean = true,
        val lapsed: Boolean = false,
    ) {
        /**
         * Empty when no me is cached, which matches no usable state.
         */
        val state: String get() = me?.state.orEmpty()
        val hasSupervisor: Boolean get() = me?.supervisor != null

        /** True on the dashboard when the shown entitlement state is expired. */
        val showExpiredBanner: Boolean
            get() = gate == Gate.DASHBOARD &&
                ChildEntitlement.shownState(state, protecting, lapsed) == STATE_EXPIRED
    }

    /** Combines the cached dashboard, the device token and the lapse standing. */
    val state: StateFlow<ShellState> = combine(
        cache.observeMe(),
        tokens.deviceToken,
        lapse.standing,
    ) { cached, token, standing ->
        val me = cached?.value
        // Gate FIRST: an unprovisioned device routes to setup even if everything else is done.
        // The me-derived sub-gate applies only once the device is owned.
        ShellState(
            gate = when {
                // Device Owner status is not a flow. It is re-read only when one of the three
                // combined sources emits, so a change in ownership alone does not update the gate.
                !deviceOwner.isDeviceOwner() -> Gate.NEEDS_SETUP
                else -> resolveShellGate(token, me)
            },
            me = me,
            fetchedAt = cached?.fetchedAt ?: 0L,
            stale = cached != null && EngineHooks.nowMs() - cached.fetchedAt > STALE_AFTER_MS,
            protecting = standing.protecting,
            lapsed = standing.lapsed,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), ShellState())

    /** Requests a sync pass now. */
    fun refresh() {
        // This does not touch state directly. New values arrive through the cache and token flows.
        coordinator.requestImmediateSync()
    }

    private companion object {
        /**
         * One minute, tighter than the reports screen's ten.
         */
        const val STALE_AFTER_MS = 60_000L
        /**
         * Compared against ChildEntitlement.shownState, not the raw server state.
         */
        const val STATE_EXPIRED = "expired"
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
