package com.obtalio.children.ui.link

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtalio.children.data.ChildDashboardCache
import com.obtalio.children.network.ChildLinkRequest
import com.obtalio.children.network.ChildLinkRequestBody
import com.obtalio.children.sync.ChildLinkRequestEnvelope
import com.obtalio.children.sync.ChildLinkResponseEnvelope
import com.obtalio.children.sync.ChildMutationOutcomes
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
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * LinkViewModel — the link screen: the typed parent email, the current supervisor, and the pending
 * link requests in both directions (supervisor to child, child to supervisor).
 *
 * Validates the typed email, maps the pending requests to UI rows, and queues link requests and
 * responses as outbox intents, turning their outcomes into a busy flag / toast.
 */
@HiltViewModel
class LinkViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val cache: ChildDashboardCache,
    private val outbox: OutboxRepository,
    private val coordinator: ChildSyncCoordinator,
    private val outcomes: ChildMutationOutcomes,
    private val json: Json,
) : ViewModel() {

    private val typed = MutableStateFlow("")
    private val emailError = MutableStateFlow<String?>(null)
    private val busy = MutableStateFlow(false)
    private val toast = MutableStateFlow<String?>(null)

    init {
        viewModelScope.launch {
            outcomes.events
                .filter { it.kind == "child_request_link" || it.kind == "child_respond_link" }
                .collect { outcome ->
                    linkOutcomeMessage(outcome, json)?.let { msg ->
                        toast.value = AppLocales.wrap(context).getString(msg)
                    }
                }
        }
    }

    /**
     * The three local flags are grouped into a Triple so the outer combine takes four flows.
     */
    val state: StateFlow<LinkUiState> = combine(
        cache.observeLinkRequests(),
        cache.observeMe(),
        typed,
        combine(emailError, busy, toast) { ee, b, t -> Triple(ee, b, t) },
    ) { requests, me, typedEmail, (ee, b, t) ->
        val links = requests?.value?.linkRequests.orEmpty()
        // Null when the cached profile or its supervisor is absent.
        val supervisorEmail = me?.value?.supervisor?.email

        // Only pending rows are shown; every other status or direction is dropped.
        val received = links
            .filter { it.direction == "supervisor_to_user" && it.status == "pending" }
            .map { it.toUi() }
        val sent = links
            .filter { it.direction == "user_to_supervisor" && it.status == "pending" }
            .map { it.toUi() }

        LinkUiState(
            email = typedEmail,
            emailError = ee,
            currentSupervisorEmail = supervisorEmail,
            incoming = received,
            outgoing = sent,
            busy = b,
            toast = t,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), LinkUiState())

    /** The email field changed; clear any stale inline error. */
    fun onEmail(value: String) { typed.value = value; emailError.value = null }

    /**
     * Send a link request to the typed parent email. Empty / malformed fails inline; a valid address
     * is queued with client id "link_request:<email>" and the field is cleared once queued.
     */
    fun send() {
        // Surrounding spaces are trimmed first so they do not fail the check.
        val email = typed.value.trim()
        if (!EMAIL_SHAPE.matches(email)) {
            // Stores a marker key rather than display text.
            emailError.value = INVALID_EMAIL_MARKER
            return
        }
        val clientId = "link_request:$email"
        val payload = json.encodeToString(ChildLinkRequestEnvelope(ChildLinkRequestBody(email)))
        enqueue("child_request_link", clientId, payload) { typed.value = "" }
    }

    /** Accept or reject a parent's pending request; the latest answer for a request is the one queued. */
    fun respond(requestId: String, accept: Boolean) {
        val clientId = linkResponseClientId(requestId)
        val env = ChildLinkResponseEnvelope(requestId, accept)
        val payload = json.encodeToString(env)
        enqueue("child_respond_link", clientId, payload)
    }

    private fun enqueue(kind: String, clientId: String, payload: String, onQueued: () -> Unit = {}) {
        // While an enqueue is running, further send or respond calls are dropped rather than
        // queued, and the caller gets no signal.
        if (busy.value) return
        viewModelScope.launch {
            busy.value = true
            try {
                outbox.enqueueLatest(kind, payload, clientId, EngineHooks.nowMs())
                coordinator.requestImmediateSync()
                // Runs only after both the enqueue and the sync request succeed; on an exception
                // the typed email stays and the failure is only logged, with no toast.
                onQueued()
            } catch (e: Exception) {
                Log.e(TAG, "Could not queue $kind", e)
            } finally {
                busy.value = false
            }
        }
    }

    /** Dismiss the toast after it has been shown. */
    fun clearToast() { toast.value = null }

    private fun ChildLinkRequest.toUi(): LinkPartyUi =
        LinkPartyUi(
            id = id,
            name = parent?.name,
            email = parent?.email,
        )

    private companion object {
        const val TAG = "ChildLinkVm"
        const val INVALID_EMAIL_MARKER = "invalid_email"
        // Keeps the upstream flows collected for 5 seconds after the last subscriber leaves, so a
        // quick resubscribe does not restart them.
        const val STOP_TIMEOUT_MS = 5_000L

        /** Local structural email check: one `@`, no whitespace, a dot in the domain. */
        val EMAIL_SHAPE = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    }
}
