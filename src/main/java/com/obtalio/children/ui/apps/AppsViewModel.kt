package com.obtalio.children.ui.apps

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtalio.children.data.ChildDashboardCache
import com.obtalio.children.sync.ChildLapseStore
import com.obtalio.core.engine.spi.EngineHooks
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Bridge for the Apps screen.
 *
 * Combines the app feed, the cached dashboard and the protection state into one
 * UI state. The upstream work stops ~5s after the last collector goes away.
 */
@HiltViewModel
class AppsViewModel @Inject constructor(
    feed: ChildAppsFeed,
    cache: ChildDashboardCache,
    lapse: ChildLapseStore,
) : ViewModel() {

    /**
     * stale is recomputed only when one of the three flows emits. The feed's five-second tick is
     * what lets a cache age past the limit while the screen is open.
     */
    val state: StateFlow<AppsUiState> =
        combine(feed.observe(), cache.observeMe(), lapse.protecting) { view, cached, protecting ->
            if (view == null) {
                // Until the first fold the screen stays loading, but it still carries the live
                // protection flag so the notice renders correctly.
                AppsUiState(loading = true, protecting = protecting)
            } else {
                // With no cached dashboard, stale is false. The check is strict: 660,000 ms old is
                // stale, exactly 600,000 ms is not.
                AppsUiState(
                    loading = false,
                    apps = view.apps,
                    stale = cached != null &&
                        (EngineHooks.nowMs() - cached.fetchedAt) > STALE_AFTER_MS,
                    protecting = protecting,
                    allowlistRuns = view.allowlistRuns,
                )
            }
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS),
            initialValue = AppsUiState(),
        )

    private companion object {
        // Past this age, the cached dashboard counts as stale.
        const val STALE_AFTER_MS = 10 * 60_000L
        // Keeps upstream alive briefly so a quick resubscribe, such as on rotation, reuses it
        // instead of restarting.
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
