/*
 * Renders the account screen and handles its editing actions. AccountScreen collects
 * AccountViewModel state, bundles the view-model callbacks and a photo-picker launcher into
 * AccountActions, and passes both to the stateless AccountContent. AccountContent shows a
 * scrolling column with a profile card, a name editor with a save button, and a grouped list of
 * account details and further rows, with a toast host layered on top. A picked photo goes from the
 * system content picker back into the view model through onPhotoPicked. A theme choice is stored
 * through AppThemeMode and takes effect when the hosting activity is recreated.
 */
package com.obtalio.children.ui.account

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obtalio.children.R
import com.obtalio.children.ui.ChildFormats
import com.obtalio.children.ui.StackedValueRow
import com.obtalio.children.ui.foilRing
import com.obtalio.core.data.theme.AppThemeMode
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.GroupedList
import com.obtalio.core.design.components.GroupedRow
import com.obtalio.core.design.components.Avatar
import com.obtalio.core.design.components.avatarInitial
import com.obtalio.core.design.components.rememberAvatarBitmap
import com.obtalio.core.design.components.ScreenTitle
import com.obtalio.core.design.components.ObtalioCard
import com.obtalio.core.design.components.obtalioCard
import com.obtalio.core.design.components.ObtalioTextField
import com.obtalio.core.design.components.PrimaryButton
import com.obtalio.core.design.components.TextAction
import com.obtalio.core.design.components.ObtalioToastHost
import com.obtalio.core.design.components.ThemeSwitch
import com.obtalio.core.design.components.navBarClearance

/** "My Account" hub: name/avatar profile editor, language and appearance. */
@Composable
fun AccountScreen(modifier: Modifier = Modifier, model: AccountViewModel = hiltViewModel()) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and each
    // new state triggers recomposition.
    val state by model.state.collectAsStateWithLifecycle()
    // A cancelled pick returns a null uri, which is dropped, so onPhotoPicked only ever receives a
    // real selection.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) model.onPhotoPicked(uri)
    }
    // Keyed on model and pickPhoto, so the same AccountActions instance is reused across
    // recompositions and is rebuilt only when one of those keys changes.
    val actions = remember(model, pickPhoto) {
        // The arguments are positional, and AccountContent reads onName, onPickPhoto, onSave and
        // onDismissToast from this bundle, so reordering them would connect the wrong handler.
        AccountActions(model::onName, { pickPhoto.launch(IMAGE_MIME) }, model::save, model::clearToast)
    }
    AccountContent(state = state, actions = actions, modifier = modifier)
}

/** Stateless body, wired to [actions]. */
@Composable
fun AccountContent(state: AccountUiState, actions: AccountActions, modifier: Modifier = Modifier) {
    // The Box lets the toast host sit on top of the scrolling column instead of scrolling away
    // with it.
    Box(modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = Spacing.gutter),
            verticalArrangement = Arrangement.spacedBy(Spacing.cardGap),
        ) {
            ScreenTitle(stringResource(R.string.account_title), Modifier.padding(vertical = Spacing.md))

            ProfileCard(state, actions.onPickPhoto)

            ObtalioCard {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
                    // Only whether nameError is null matters here, because the message shown is
                    // always the fixed account_name_error string.
                    ObtalioTextField(
                        value = state.name, onValueChange = actions.onName,
                        label = stringResource(R.string.account_name),
                        error = if (state.nameError != null) stringResource(R.string.account_name_error) else null,
                    )
                    val busy = state.busy
                    PrimaryButton(stringResource(R.string.account_save), actions.onSave, Modifier.fillMaxWidth(),
                        busy = busy)
                }
            }

            // Username and email rows are added only when they are non-null, and two rows are
            // always appended, so the list holds two to four entries.
            GroupedList(buildList {
                state.username?.let {
                    // The username is shown with an "@" prefix.
                    add { StackedValueRow(stringResource(R.string.account_username), "@$it", ComposableSingletonsAccountScreen.`lambda$407785476`) }
                }
                state.email?.let {
                    add {
                        // The raw email goes through ChildFormats.emailLineBreaks before it is
                        // displayed.
                        StackedValueRow(stringResource(R.string.account_email), ChildFormats.emailLineBreaks(it),
                            ComposableSingletonsAccountScreen.`lambda$_1541832851`)
                    }
                }
                add(ComposableSingletonsAccountScreen.`lambda$1318788153`)
                add(ComposableSingletonsAccountScreen.`lambda$2053378658`)
            })
            // The trailing spacer equals navBarClearance, so the last row can scroll clear of the
            // navigation bar.
            Spacer(Modifier.height(navBarClearance()))
        }
        // The toast gets the same bottom clearance as the scroll content.
        ObtalioToastHost(state.toast, actions.onDismissToast, bottomClearance = navBarClearance())
    }
}

/** Name + photo preview card. */
@Composable
private fun ProfileCard(state: AccountUiState, onPickPhoto: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().obtalioCard().padding(Spacing.cardPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The initial comes from savedName rather than the edited name, so the avatar does not
        // change while the user types. The bitmap is requested at the same PROFILE_AVATAR size it
        // is drawn at.
        Avatar(
            initial = avatarInitial(state.savedName), bitmap = rememberAvatarBitmap(state.avatarUrl, PROFILE_AVATAR),
            size = PROFILE_AVATAR, modifier = Modifier.foilRing(),
        )
        Spacer(Modifier.width(Spacing.md))
        Column(Modifier.weight(1f)) {
            // A blank saved name falls back to home_user_fallback, and a long name is cut at
            // NAME_MAX_LINES lines with an ellipsis.
            Text(
                state.savedName.ifBlank { stringResource(R.string.home_user_fallback) },
                style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onSurface,
                maxLines = NAME_MAX_LINES, overflow = TextOverflow.Ellipsis,
            )
            // The negative x offset shifts the action left by Spacing.lg within the column.
            TextAction(
                stringResource(R.string.account_change_photo), onPickPhoto,
                modifier = Modifier.offset(x = -Spacing.lg), color = ObtalioTheme.colors.accent,
            )
        }
    }
}

/** Language row, shown as a grouped row. */
@Composable
internal fun LanguageRow() {
    // The value shown is a fixed literal and does not depend on the current locale.
    GroupedRow(title = stringResource(R.string.account_language), glyph = Glyph.LANGUAGE, value = "العربية",
        below = ComposableSingletonsAccountScreen.`lambda$947781445`)
}

/** Live theme switcher: system/light/dark, applied by recreating the activity on change. */
@Composable
internal fun AppearanceRow() {
    val context = LocalContext.current
    GroupedRow(title = stringResource(com.obtalio.core.design.R.string.theme_title), glyph = Glyph.EYE) {
        Spacer(Modifier.height(Spacing.sm))
        // The current mode is read again from AppThemeMode on every composition of this row.
        val mode = AppThemeMode.resolved(context)
        // Selecting a mode stores it first and then recreates the activity. If the context is not
        // an Activity, the safe cast gives null, so the stored mode only applies the next time the
        // activity is created.
        ThemeSwitch(
            current = mode,
            onSelect = { chosen ->
                AppThemeMode.store(context, chosen)
                (context as? Activity)?.recreate()
            },
            systemValue = "system",
            lightValue = "light",
            darkValue = "dark",
            inCard = true,
        )
    }
}

/**
 * The wildcard subtype limits the picker to any image type.
 */
private const val IMAGE_MIME = "image/*"
private const val NAME_MAX_LINES = 2
private val PROFILE_AVATAR = 64.dp
