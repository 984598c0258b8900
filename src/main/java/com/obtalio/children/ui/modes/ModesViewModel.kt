package com.obtalio.children.ui.modes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtalio.children.sync.ChildSnapshotHolder
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The Modes section's single source of truth.
 *
 * Reads the folded child row from [ChildSnapshotHolder] and maps it to a
 * [ModesUiState] via the pure [modesUiState] function.
 */
@HiltViewModel
class ModesViewModel @Inject constructor(
    snapshots: ChildSnapshotHolder,
) : ViewModel() {

    /**
     * Hot state for the Modes screens. `WhileSubscribed` keeps the upstream flow alive for
     * [STOP_TIMEOUT_MS] after the last subscriber leaves.
     */
    val state: StateFlow<ModesUiState> = snapshots.folded
        .map { row -> modesUiState(row) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS),
            initialValue = ModesUiState(),
        )

    /**
     * Five seconds outlasts a configuration change such as rotation, so upstream collection of the
     * folded row is not restarted when the screen is recreated.
     */
    private companion object {
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
