/*
 * Shows the link screen from the `LinkUiState` collected off `LinkViewModel`, and sends user
 * events back through one `LinkActions` bundle. `LinkScreen` only wires the model, while
 * `LinkContent` is stateless. It lists incoming requests with accept and reject buttons, then
 * either the current supervisor card or the email form, then pending outgoing requests. Every card
 * lays out its party through `PartyLine` and `LtrValue`, which fit an email on one auto-sized
 * line. Two top-level helpers build the local key for a response and map a mutation outcome to a
 * feedback string.
 */
package com.obtalio.children.ui.link

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obtalio.children.R
import com.obtalio.children.sync.ChildLinkResponseEnvelope
import com.obtalio.children.sync.ChildMutationOutcomes
import com.obtalio.children.ui.KhatamHeader
import com.obtalio.children.ui.locale.FirstRunLanguageSwitch
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.components.BounceToast
import com.obtalio.core.design.components.EmptyState
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.GhostButton
import com.obtalio.core.design.components.GlyphBadge
import com.obtalio.core.design.components.PrimaryButton
import com.obtalio.core.design.components.SectionHeader
import com.obtalio.core.design.components.ObtalioTextField
import com.obtalio.core.design.components.ObtalioTopBar
import com.obtalio.core.design.components.obtalioCard
import com.obtalio.core.design.numericStyle
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Prefix for `linkResponseClientId`: request id `r1` gives the key `link_response:r1`.
 */
private const val LINK_RESPONSE_KEY = "link_response:"
/**
 * Lower bound for the step-based auto-size in `LtrValue`; text that still overflows at this size
 * is ellipsized.
 */
private val ADDRESS_MIN_FONT = 12.sp
/**
 * Step between tried font sizes: with a 14.sp base style the candidates would be 12, 12.5, 13,
 * 13.5 and 14.sp.
 */
private val ADDRESS_FONT_STEP = 0.5.sp

/**
 * The study-link screen: ask a parent for a study link by their email, see the
 * current and outgoing link status, and accept or reject incoming requests.
 *
 * Standalone it wears the first-run frame ([KhatamHeader] + language switch);
 * it uses the shared [ObtalioTextField] + [PrimaryButton]/[GhostButton], the
 * spacing tokens and [com.obtalio.core.design.numericStyle] for the email values.
 */
@Composable
fun LinkScreen(onBack: (() -> Unit)?, modifier: Modifier = Modifier, model: LinkViewModel = hiltViewModel()) {
    // Collection pauses while the lifecycle is below STARTED, and `state` keeps the last collected
    // value.
    val state by model.state.collectAsStateWithLifecycle()
    // Keyed on `onBack` and `model`, so the same `LinkActions` and method-reference instances
    // survive recomposition and are rebuilt only when either key changes.
    val actions = remember(onBack, model) {
        LinkActions(
            onBack = onBack,
            onEmail = model::onEmail,
            onSend = model::send,
            onRespond = model::respond,
            onDismissToast = model::clearToast,
        )
    }
    // `LinkContent` takes plain state and callbacks, so it can be driven without a view model.
    LinkContent(state, actions, modifier)
}

@Composable
internal fun LinkContent(
    state: LinkUiState,
    actions: LinkActions,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        // Standalone the screen shows the KhatamHeader and language switch;
        // hosted with a back action (onBack != null) it keeps the plain top bar.
        if (actions.onBack != null) {
            ObtalioTopBar(title = stringResource(R.string.link_title), onBack = actions.onBack)
        } else {
            KhatamHeader(stringResource(R.string.link_title), Modifier.padding(top = Spacing.xl))
            FirstRunLanguageSwitch(Modifier.padding(top = Spacing.md))
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.gutter)
                .padding(top = Spacing.lg, bottom = Spacing.xl),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            // Computed once because it drives both the incoming section and the spacing of
            // whatever follows it.
            val hasIncoming = state.incoming.isNotEmpty()
            if (hasIncoming) {
                IncomingRequests(state, actions)
            }
            val currentEmail = state.currentSupervisorEmail
            if (currentEmail != null) {
                // Top padding applies only when incoming cards sit above; otherwise this header is
                // the first item.
                SectionHeader(
                    stringResource(R.string.link_current_title),
                    if (hasIncoming) Modifier.padding(top = Spacing.lg) else Modifier,
                )
                PartyCard(email = currentEmail)
            } else {
                // The email form exists only in this branch, so a child who already has a
                // supervisor cannot send a new request from this screen.
                if (hasIncoming) {
                    // Adds to the column's `spacedBy` gap, giving extra room between the incoming
                    // cards and the field.
                    Spacer(Modifier.height(Spacing.sm))
                }
                ObtalioTextField(
                    value = state.email,
                    onValueChange = actions.onEmail,
                    label = stringResource(R.string.link_email_label),
                    error = if (state.emailError != null) {
                        stringResource(R.string.link_invalid_email)
                    } else {
                        null
                    },
                    keyboardType = KeyboardType.Email,
                    singleLine = true,
                )
                Spacer(Modifier.height(Spacing.xs))
                // The send button gets `state.busy` directly, while the incoming cards use the
                // same flag to disable their buttons.
                PrimaryButton(
                    text = stringResource(R.string.link_send),
                    onClick = actions.onSend,
                    busy = state.busy,
                )
            }
            if (state.outgoing.isNotEmpty()) {
                SectionHeader(stringResource(R.string.link_outgoing_title), Modifier.padding(top = Spacing.lg))
                // A party with a null email still gets a card, showing an empty line next to the
                // pending tag.
                state.outgoing.forEach { party ->
                    PartyCard(
                        email = party.email.orEmpty(),
                        status = { LinkOutgoingPendingTag() },
                    )
                }
            }
            // Appended after the other sections, not shown in place of them.
            if (state.isEmpty) {
                EmptyState(
                    title = stringResource(R.string.link_empty),
                    glyph = Glyph.USER,
                )
            }
        }
    }
    // Emitted after the scrolling `Column` rather than inside it, so it is not part of the
    // scrolled content; dismissing calls `model.clearToast`.
    BounceToast(state.toast, onDismiss = actions.onDismissToast)
}

@Composable
private fun IncomingRequests(
    state: LinkUiState,
    actions: LinkActions,
) {
    SectionHeader(stringResource(R.string.link_incoming_title))
    // All cards share one `busy` flag, so while any request is in flight every accept and reject
    // button is disabled.
    state.incoming.forEach { party ->
        IncomingCard(party = party, busy = state.busy, onRespond = actions.onRespond)
    }
}

@Composable
private fun IncomingCard(
    party: LinkPartyUi,
    busy: Boolean,
    onRespond: (String, Boolean) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .obtalioCard()
            // The card's contents are traversed together by accessibility services.
            .semantics { isTraversalGroup = true }
            .padding(Spacing.cardPadding),
        verticalArrangement = Arrangement.spacedBy(Spacing.md),
    ) {
        PartyLine(name = party.name, email = party.email.orEmpty())
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            // Both buttons take `weight(1f)` and split the row evenly; accept reports `(party.id,
            // true)` and reject `(party.id, false)`.
            PrimaryButton(
                text = stringResource(R.string.link_accept),
                onClick = { onRespond(party.id, true) },
                enabled = !busy,
                modifier = Modifier.weight(1f),
            )
            GhostButton(
                text = stringResource(R.string.link_reject),
                onClick = { onRespond(party.id, false) },
                enabled = !busy,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun PartyCard(
    email: String,
    status: (@Composable () -> Unit)? = null,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .obtalioCard()
            // The card's contents are traversed together by accessibility services.
            .semantics { isTraversalGroup = true }
            .padding(Spacing.cardPadding),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        // With no name, `PartyLine` makes the email the primary line.
        PartyLine(name = null, email = email)
        // Only the outgoing cards pass a status, the pending tag; the current supervisor card
        // passes none.
        status?.invoke()
    }
}

@Composable
private fun PartyLine(name: String?, email: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.md),
    ) {
        GlyphBadge(glyph = Glyph.USER)
        // Weighted to take the width left after the badge, which bounds the email line so
        // auto-size and ellipsis can work.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.xxs),
        ) {
            if (name != null) {
                Text(
                    name,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // Without a name the email is the primary line.
            LtrValue(
                text = email,
                primary = name == null,
            )
        }
    }
}

/**
 * Single-line value (an email address) in [numericStyle]: the font size steps
 * down from the style's size to [ADDRESS_MIN_FONT] to fit, then ellipsizes.
 */
@Composable
private fun LtrValue(text: String, primary: Boolean) {
    // A primary line uses `titleMedium` on `onSurface`; a secondary one under a name uses
    // `bodyMedium` on `onSurfaceVariant`.
    val base = if (primary) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium
    val color = if (primary) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant
    // The color is applied after merging `numericStyle`, so it wins over any color in that style.
    // Auto-size picks the largest step that fits between 12.sp and the base size, and only an
    // overflow at 12.sp is ellipsized.
    BasicText(
        text = text,
        style = base.merge(numericStyle).copy(color = color),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        autoSize = TextAutoSize.StepBased(ADDRESS_MIN_FONT, base.fontSize, ADDRESS_FONT_STEP),
    )
}

/**
 * Key for the local-outcome copy of the child's response to a parent's link request.
 */
internal fun linkResponseClientId(requestId: String): String =
    LINK_RESPONSE_KEY + requestId

/**
 * Message for a link mutation outcome, chosen by its kind token; null for other kinds
 * or an unreadable response payload.
 */
fun linkOutcomeMessage(outcome: ChildMutationOutcomes.Outcome, json: Json): Int? =
    when {
        // Checked in order. A request outcome maps to sent or error. Any kind other than a
        // response gives null. A refused response gives the respond error. An accepted response
        // reads the payload's `accept` flag: true shows accepted, false shows rejected, and a
        // payload that fails to decode gives null.
        outcome.kind == "child_request_link" ->
            if (outcome.accepted) R.string.link_sent else R.string.link_error
        outcome.kind != "child_respond_link" -> null
        !outcome.accepted -> R.string.link_respond_error
        else ->
            json.runCatching { decodeFromString<ChildLinkResponseEnvelope>(outcome.payload).accept }
                .getOrNull()
                ?.let { accepted -> if (accepted) R.string.link_accepted else R.string.link_rejected }
    }
