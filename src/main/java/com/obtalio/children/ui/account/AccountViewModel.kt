package com.obtalio.children.ui.account

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtalio.children.R
import com.obtalio.children.data.ChildDashboardCache
import com.obtalio.children.network.ChildProfilePatch
import com.obtalio.children.sync.ChildAvatar
import com.obtalio.children.sync.ChildProfileEnvelope
import com.obtalio.children.sync.ChildSyncCoordinator
import com.obtalio.core.data.locale.AppLocales
import com.obtalio.core.data.repo.OutboxRepository
import com.obtalio.core.engine.spi.EngineHooks
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

@HiltViewModel
class AccountViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val cache: ChildDashboardCache,
    private val outbox: OutboxRepository,
    // Woken after a write so the queued edit is sent promptly.
    private val coordinator: ChildSyncCoordinator,
    private val json: Json,
) : ViewModel() {

    // The name the child has typed (null = show the server value). Backed by
    // StateFlow so the combine chain reacts to edits.
    private val typedName = MutableStateFlow<String?>(null)
    private val nameError = MutableStateFlow<String?>(null)
    private val busy = MutableStateFlow(false)
    private val toast = MutableStateFlow<String?>(null)

    // The staged avatar bytes. The picker's Uri is read into memory right away;
    // the bytes ride in the outbox payload so the save carries the photo.
    // Held in memory only; cleared on a successful save.
    private var pendingAvatarPng: ByteArray? = null

    // Name + avatar derive from the cache so server-pushed changes update the screen.
    val state: StateFlow<AccountUiState> = combine(
        cache.observeMe(),
        combine(typedName, nameError) { t, e -> t to e },
        combine(busy, toast) { b, s -> b to s },
    ) { me, name, flags ->
        val user = me?.value?.user
        // The server name/avatar are shown read-only; [name] (the editable value) is
        // the typed text until a save clears it.
        AccountUiState(
            name = name.first ?: (user?.name ?: ""),
            savedName = user?.name ?: "",
            avatarUrl = user?.avatarUrl,
            nameError = name.second,
            username = user?.username,
            email = user?.email,
            busy = flags.first,
            toast = flags.second,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), AccountUiState())

    fun onName(value: String) {
        typedName.value = value
        // Editing clears any earlier validation error.
        nameError.value = null
    }

    /**
     * Reads the picked photo into memory immediately as a square PNG via the
     * [ChildAvatar] codec; the bytes ride in the next save's payload. A failed
     * read/decode leaves the staged avatar absent (name-only save still works).
     */
    fun onPhotoPicked(uri: Uri) {
        viewModelScope.launch {
            // This runs in its own coroutine, so a save started before the read finishes may go
            // out without the photo. A failed read stores null, which drops any photo staged
            // earlier.
            pendingAvatarPng = runCatching { ChildAvatar.readSquarePng(context.contentResolver, uri) }
                .onFailure { Log.e(TAG, "Could not read the picked photo", it) }
                .getOrNull()
        }
    }

    fun save() {
        // The field falls back to the server name when nothing is typed, so saving unchanged
        // re-sends it. Trimming comes first, so "  a " counts as one character and fails the
        // minimum of two.
        val name = state.value.name.trim()
        if (name.length < MIN_NAME_LENGTH) {
            nameError.value = ERROR_MARKER
            return
        }
        viewModelScope.launch {
            busy.value = true
            try {
                // One patch carries the name and the encoded staged avatar.
                val payload = json.encodeToString(
                    ChildProfileEnvelope.serializer(),
                    ChildProfileEnvelope(
                        ChildProfilePatch(
                            name,
                            avatarB64 = ChildAvatar.encode(pendingAvatarPng),
                        ),
                    ),
                )
                val now = EngineHooks.nowMs()
                // queuedAt from the engine clock hook.
                outbox.enqueueLatest("child_patch_profile", payload, PROFILE_CLIENT_ID, now)
                // Staged state is cleared only after the enqueue returns, so if it throws the
                // typed name and photo remain for a retry. With typedName null the field shows the
                // cached server name, which may lag until the sync lands.
                pendingAvatarPng = null
                typedName.value = null
                coordinator.requestImmediateSync()
                // Confirmation that the edit is queued.
                toast.value = AppLocales.wrap(context).getString(R.string.account_saved)
            } catch (e: Exception) {
                // The edit stays typed.
                Log.e(TAG, "Could not queue the profile edit", e)
                toast.value = AppLocales.wrap(context).getString(R.string.account_save_error)
            } finally {
                // Reset in finally so the busy flag also drops on failure.
                busy.value = false
            }
        }
    }

    fun clearToast() { toast.value = null }

    private companion object {
        const val TAG = "ChildAccountVm"
        const val PROFILE_CLIENT_ID = "profile"
        const val MIN_NAME_LENGTH = 2
        /**
         * Keeps the upstream flows alive for five seconds after the last subscriber leaves, so a
         * brief gap such as a rotation doesn't restart them.
         */
        const val STOP_TIMEOUT_MS = 5_000L
        const val ERROR_MARKER = "invalid"
    }
}
