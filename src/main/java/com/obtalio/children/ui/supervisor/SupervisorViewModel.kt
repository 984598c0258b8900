package com.obtalio.children.ui.supervisor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtalio.children.data.ChildDashboardCache
import com.obtalio.children.network.ChildMeSupervisor
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Shows the parent-assigned supervisor contact. [ChildMeSupervisor] is read from the cached
 * child profile, so this costs no extra round trip. A missing profile just reads as null,
 * not as an error state.
 */
@HiltViewModel
class SupervisorViewModel @Inject constructor(
    cache: ChildDashboardCache,
) : ViewModel() {

    /**
     * Reads as null until the cache emits, and whenever the profile or its value is missing.
     * Upstream collection stops only 5 s after the last subscriber leaves, so brief gaps do not
     * restart it.
     */
    val supervisor: StateFlow<ChildMeSupervisor?> = cache.observeMe()
        .map { it?.value?.supervisor }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), null)

    private companion object {
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
