/*
 * Shows the referral screen in Compose: the user's code with share and copy buttons, the referral
 * figures, and a card for claiming someone else's code. ReferralScreenBody takes the loaded
 * figures, the load state, the claim phase and the callbacks from its caller. It resolves the
 * message strings, wraps the copy, share and support actions around the Android clipboard and
 * share intent, and passes them to ReferralContent, which stacks the cards. ClaimCard keeps the
 * typed code in its own saveable state, and the claim phase the caller sends back sets its error,
 * button state and busy spinner. Money comes in as piastres and goes through referralPounds before
 * it is shown.
 */
package com.obtalio.core.design.components

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.sp
import com.obtalio.core.design.R
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme
import java.util.Locale

/** Piastres in a pound, for [referralPounds]. */
private const val PIASTRES_PER_POUND = 100

/** The widest the claim field accepts. */
private const val MAX_TYPED = 16

/** The referral code's letter spacing. */
private val CODE_LETTER_SPACING = 4.sp

/**
 * Renders pounds from piastres without a currency symbol, and without a fraction when
 * the amount is whole.
 */
fun referralPounds(minor: Int): String =
    if (minor % PIASTRES_PER_POUND == 0) {
        (minor / PIASTRES_PER_POUND).toString()
    } else {
        // A non-whole amount such as 250 gives 250 % 100 = 50, so it is formatted as "2.50".
        // Locale.ROOT keeps the decimal point a dot whatever the device locale is. A negative
        // amount such as -250 leaves a remainder of -50 and comes out as "-2.50".
        String.format(Locale.ROOT, "%.2f", minor / PIASTRES_PER_POUND.toDouble())
    }

/**
 * The referral cards: the code, the figures and, when allowed, the claim. Callers hand
 * down the figures, the claim phase and the callbacks.
 */
@Composable
fun ReferralContent(
    figures: ReferralFigures,
    claimPhase: ReferralClaimPhase,
    onCopy: () -> Unit,
    onShare: () -> Unit,
    onClaim: (String) -> Unit,
    /** The human path for withdrawing, already composed; null omits the button. */
    onSupport: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The cards stack in a fixed order (code, figures, then claim) with cardGap between them.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.cardGap),
    ) {
        CodeCard(figures, onCopy = onCopy, onShare = onShare)
        FiguresCard(figures, onSupport = onSupport)
        // A user with a referrer, or one whose claim is done, gets no claim card.
        if (!figures.hasReferrer && claimPhase != ReferralClaimPhase.Done) {
            // The card is still shown while a claim is Sending or Refused, so the field can show
            // the spinner or the error; only Done removes it.
            ClaimCard(claimPhase, onClaim = onClaim)
        }
    }
}

/** The code, and the buttons to share or copy it. */
@Composable
private fun CodeCard(figures: ReferralFigures, onCopy: () -> Unit, onShare: () -> Unit) {
    ObtalioCard {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            FieldLabel(stringResource(R.string.referral_your_code))
            // The layout direction is forced to left-to-right so the code's characters keep their
            // order on a right-to-left screen. The wider letter spacing keeps each character
            // distinct.
            Text(
                text = figures.code,
                style =
                    MaterialTheme.typography.headlineMedium.copy(
                        letterSpacing = CODE_LETTER_SPACING,
                        textDirection = TextDirection.Ltr,
                    ),
                color = ObtalioTheme.colors.accent,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            // The reward goes into the explanation without a symbol, so a rewardMinor of 5000 is
            // inserted as "50".
            Text(
                text =
                    stringResource(
                        R.string.referral_how,
                        referralPounds(figures.rewardMinor),
                    ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Each button has weight 1f, so the two split the row's width evenly.
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                PrimaryButton(
                    text = stringResource(R.string.referral_share),
                    onClick = onShare,
                    modifier = Modifier.weight(1f),
                )
                GhostButton(
                    text = stringResource(R.string.referral_copy),
                    onClick = onCopy,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/** What the code has earned, and that the balance is theirs to take. */
@Composable
private fun FiguresCard(figures: ReferralFigures, onSupport: (() -> Unit)?) {
    ObtalioCard {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            // The three figures also have weight 1f each and take equal thirds of the row.
            Row(modifier = Modifier.fillMaxWidth()) {
                Figure(
                    label = stringResource(R.string.referral_joined),
                    value = figures.referredCount.toString(),
                    modifier = Modifier.weight(1f),
                )
                Figure(
                    label = stringResource(R.string.referral_subscribed),
                    value = figures.earnedCount.toString(),
                    modifier = Modifier.weight(1f),
                )
                // referralPounds adds no currency symbol, so the referral_pounds string wraps the
                // number to give the displayed amount.
                Figure(
                    label = stringResource(R.string.referral_balance),
                    value =
                        stringResource(
                            R.string.referral_pounds,
                            referralPounds(figures.balanceMinor),
                        ),
                    modifier = Modifier.weight(1f),
                )
            }
            // Shown only once something has been paid out.
            if (figures.paidMinor > 0) {
                Text(
                    text =
                        stringResource(
                            R.string.referral_paid_so_far,
                            referralPounds(figures.paidMinor),
                        ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Text(
                text = stringResource(R.string.referral_withdraw),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The button appears only when a support action is passed; ReferralScreenBody passes
            // null here when its own onSupport is null.
            onSupport?.let { action ->
                GhostButton(
                    text = stringResource(R.string.referral_withdraw_action),
                    onClick = action,
                    glyph = Glyph.WHATSAPP,
                )
            }
        }
    }
}

/**
 * Merges the number and its label into one accessibility node, so a screen reader announces them
 * together.
 */
@Composable
private fun Figure(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.semantics(mergeDescendants = true) {},
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Spacing.xxs),
    ) {
        Text(value, style = ObtalioTheme.textStyles.numeral, color = MaterialTheme.colorScheme.onSurface)
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/** Typing a code somebody gave you. */
@Composable
private fun ClaimCard(claimPhase: ReferralClaimPhase, onClaim: (String) -> Unit) {
    // rememberSaveable keeps the typed code across configuration changes and recreation. The state
    // is dropped once the card leaves composition, for example when the phase becomes Done.
    var typed by rememberSaveable { mutableStateOf("") }
    ObtalioCard {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            FieldLabel(stringResource(R.string.referral_enter_title))
            // Anything longer than MAX_TYPED is cut on entry, so a pasted 20-character string
            // keeps its first 16 characters. An error shows only in the Refused phase; every other
            // phase gives null, which clears it.
            ObtalioTextField(
                value = typed,
                onValueChange = { typed = it.take(MAX_TYPED) },
                label = stringResource(R.string.referral_enter_label),
                error = (claimPhase as? ReferralClaimPhase.Refused)?.message,
                keyboardType = KeyboardType.Ascii,
                leadingLtr = true,
                capitalization = KeyboardCapitalization.Characters,
                imeAction = ImeAction.Done,
            )
            Box(modifier = Modifier.fillMaxWidth().padding(top = Spacing.xxs)) {
                // The trimmed text is sent, so " ab12 " is claimed as "ab12". A blank or
                // whitespace-only field disables the button, and so does the Sending phase, which
                // keeps a second claim from starting while one is under way.
                PrimaryButton(
                    text = stringResource(R.string.referral_enter_action),
                    onClick = { onClaim(typed.trim()) },
                    enabled = typed.isNotBlank() && claimPhase != ReferralClaimPhase.Sending,
                    busy = claimPhase == ReferralClaimPhase.Sending,
                )
            }
        }
    }
}

/**
 * The whole screen around [ReferralContent]: loaded, failed or still loading, plus the
 * toast.
 */
@Composable
fun ReferralScreenBody(
    figures: ReferralFigures?,
    loadFailed: Boolean,
    claimPhase: ReferralClaimPhase,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onClaim: (String) -> Unit,
    onSupport: ((String) -> Unit)?,
    toast: String?,
    onToast: (String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context is read during composition because the clipboard and share helpers run later,
    // inside click lambdas.
    val context = LocalContext.current
    // The strings are resolved here because stringResource can only be called during composition,
    // not inside the click handlers that use them.
    val copiedMessage = stringResource(R.string.referral_copied)
    // Both messages are null until figures load. When they exist, each has the user's code filled
    // into its template.
    val shareMessage =
        figures?.let { stringResource(R.string.referral_share_message, it.code) }
    val supportMessage =
        figures?.let { stringResource(R.string.referral_withdraw_message, it.code) }

    Box(modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ObtalioTopBar(title = stringResource(R.string.referral_title), onBack = onBack)
            // The branches are checked in order, so loaded figures are shown even if loadFailed is
            // also true. The retry state appears only when there are no figures.
            when {
                figures != null ->
                    Column(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .verticalScroll(rememberScrollState())
                                .padding(horizontal = Spacing.gutter)
                                .padding(top = Spacing.md, bottom = Spacing.xl),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Copy writes to the clipboard and then always raises the "copied" toast.
                        // The support callback is adapted from taking a String to taking nothing,
                        // by passing it the prepared withdraw message.
                        ReferralContent(
                            figures = figures,
                            claimPhase = claimPhase,
                            onCopy = {
                                copyToClipboard(context, figures.code)
                                onToast(copiedMessage)
                            },
                            onShare = {
                                shareMessage?.let { shareReferral(context, it) }
                            },
                            onClaim = onClaim,
                            onSupport =
                                onSupport?.let { open ->
                                    { supportMessage?.let(open) }
                                },
                        )
                    }
                // A failed load with no figures offers a retry. Any other state without figures
                // shows the loading block.
                loadFailed ->
                    EmptyState(
                        title = stringResource(R.string.referral_load_failed),
                        glyph = Glyph.ALERT,
                        actionLabel = stringResource(R.string.referral_retry),
                        onAction = onRetry,
                    )
                else -> LoadingBlock()
            }
        }
        // The toast host is the last child of the Box, so it draws above the content. Dismissing
        // it reports null through onToast, which clears the toast.
        ObtalioToastHost(message = toast, onDismiss = { onToast(null) })
    }
}

/**
 * If the clipboard service is not available, the call returns null and nothing is copied, but the
 * caller still shows its toast. "referral" is only the clip's label; the clip text is the code.
 */
private fun copyToClipboard(context: Context, code: String) {
    context.getSystemService(ClipboardManager::class.java)
        ?.setPrimaryClip(ClipData.newPlainText("referral", code))
}

/** Hands the text to the system share chooser. */
private fun shareReferral(context: Context, text: String) {
    // A plain-text ACTION_SEND intent that carries the share message as EXTRA_TEXT.
    val intent =
        Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
    try {
        // Wrapping the intent in a chooser with no title makes the system picker appear every
        // time. If no activity can handle it, the error is only logged and the user sees nothing.
        context.startActivity(Intent.createChooser(intent, null))
    } catch (exception: ActivityNotFoundException) {
        // No app can take text on this device.
        Log.w("Referral", "No app can share text", exception)
    }
}
