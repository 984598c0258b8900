package com.obtalio.children.ui.onboarding

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obtalio.children.R
import com.obtalio.children.ui.KhatamHeader
import com.obtalio.children.ui.locale.FirstRunLanguageSwitch
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.components.GhostButton
import com.obtalio.core.design.components.BounceToast
import com.obtalio.core.design.components.PrimaryButton
import com.obtalio.core.design.components.ObtalioTextField

/** MIME filter for the profile-photo picker: any image. */
private const val IMAGE_MIME = "image/*"

/**
 * The onboarding screen: collects the state of [OnboardViewModel] and wires its
 * intents, plus the system photo picker, into [OnboardContent].
 *
 * @param modifier outer [Modifier].
 * @param model    the view-model; resolved through Hilt by default.
 */
@Composable
fun OnboardScreen(
    modifier: Modifier = Modifier,
    model: OnboardViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so updates made in the background
    // appear only once the screen is visible again.
    val state by model.state.collectAsStateWithLifecycle()

    // Photo picker scoped to images. A null Uri means the user cancelled, so nothing is passed on.
    val pickPhoto = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { picked -> picked?.let(model::onPhotoPicked) },
    )

    // Rebuilt only when the view-model or the launcher changes.
    val actions = remember(model, pickPhoto) {
        // The launcher is captured here, which is why it is part of the remember key; a stale one
        // would keep launching after the launcher changes.
        OnboardActions(
            onPickPhoto = { pickPhoto.launch(IMAGE_MIME) },
            onName = model::onName,
            onEmail = model::onEmail,
            onSubmit = model::submit,
            onDismissToast = model::clearToast,
        )
    }

    OnboardContent(state = state, actions = actions, modifier = modifier)
}

/**
 * The onboarding body, rendered from one [OnboardUiState] snapshot and calling [OnboardActions].
 *
 * Layout — a scrollable [Column]:
 *  1. [KhatamHeader] and the first-run language switch.
 *  2. An optional profile-photo [GhostButton].
 *  3. Name and Email [ObtalioTextField]s, each with an error line from [markerLine].
 *  4. The "Create my account" [PrimaryButton], showing progress while busy.
 * followed by a [BounceToast] for one-shot messages.
 *
 * @param state    the snapshot the screen reads.
 * @param actions  the intents it calls.
 * @param modifier outer [Modifier].
 */
@Composable
fun OnboardContent(
    state: OnboardUiState,
    actions: OnboardActions,
    modifier: Modifier = Modifier,
) {
    // Scroll comes before padding, so the padding sits inside the scrolled content and moves with
    // it instead of staying fixed at the edges.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Spacing.gutter, vertical = Spacing.xl),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        KhatamHeader(title = stringResource(R.string.app_name))
        FirstRunLanguageSwitch(Modifier.padding(top = Spacing.xs))

        // Optional profile photo, drawn in the accent colour.
        GhostButton(
            text = stringResource(R.string.activation_photo_optional),
            onClick = actions.onPickPhoto,
            Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = Spacing.md, bottom = Spacing.xs),
            fillWidth = false,
            color = ObtalioTheme.colors.accent,
        )

        ObtalioTextField(
            value = state.name,
            onValueChange = actions.onName,
            label = stringResource(R.string.activation_name),
            error = markerLine(state.nameError, R.string.activation_err_name),
        )
        ObtalioTextField(
            value = state.email,
            onValueChange = actions.onEmail,
            label = stringResource(R.string.activation_email),
            error = markerLine(state.emailError, R.string.activation_err_email),
            keyboardType = KeyboardType.Email,
            leadingLtr = true,
        )

        // spacedBy already puts Spacing.sm between children, so the gap from the email field to
        // the button is sm + xs + sm.
        Spacer(Modifier.height(Spacing.xs))

        PrimaryButton(
            text = stringResource(R.string.activation_create_account),
            onClick = actions.onSubmit,
            busy = state.busy,
        )
    }

    // The toast sits outside the scrolling Column, so it is neither scrolled away nor spaced like
    // the form rows; where it lands depends on the caller's layout.
    BounceToast(
        message = state.toast,
        onDismiss = actions.onDismissToast,
    )
}

/** Maps a field marker to its error line: null stays null, empty stays empty, anything else shows [words]. */
@Composable
private fun markerLine(marker: String?, words: Int): String? = when (marker) {
    // Only whether a marker is set matters: its own text is never shown, and a non-empty marker
    // always shows the fixed resource [words].
    null -> null
    "" -> ""
    else -> stringResource(words)
}
