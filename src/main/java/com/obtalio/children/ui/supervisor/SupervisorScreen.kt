/*
 * Shows one supervisor's details. The stateful entry collects the supervisor from its view model
 * and hands it to a stateless body. The body shows either an empty state or a name card, phone and
 * email rows and a call button. The call is passed back up as a callback, and the entry turns it
 * into a dial with the current context.
 */
package com.obtalio.children.ui.supervisor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obtalio.children.R
import com.obtalio.children.network.ChildMeSupervisor
import com.obtalio.children.ui.ChildDialer
import com.obtalio.children.ui.ChildFormats
import com.obtalio.children.ui.StackedValueRow
import com.obtalio.children.ui.foilRing
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.components.Avatar
import com.obtalio.core.design.components.EmptyState
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.GroupedList
import com.obtalio.core.design.components.PrimaryButton
import com.obtalio.core.design.components.ObtalioTopBar
import com.obtalio.core.design.components.avatarInitial
import com.obtalio.core.design.components.rememberAvatarBitmap
import com.obtalio.core.design.components.obtalioCard

/** The child's supervisor — photo, full name, the real phone, the email (read-only, line-broken), and
 *  a **Call** action wired to the ACTUAL number via [ChildDialer]. */
@Composable
fun SupervisorScreen(onBack: () -> Unit, modifier: Modifier = Modifier, model: SupervisorViewModel = hiltViewModel()) {
  // Collection follows the lifecycle, so updates stop while the screen is below started and resume
  // later, and each new value recomposes the body.
  val supervisor by model.supervisor.collectAsStateWithLifecycle()
  // The context is read during composition so the click lambda can use it later, when it runs
  // outside composition.
  val context = LocalContext.current
  SupervisorContent(supervisor, onBack, onCall = { phone -> ChildDialer.dial(context, phone) }, modifier = modifier)
}

/** Stateless body — drives off the supervisor object (null ⇒ empty state). [onCall] receives the raw phone. */
@Composable
fun SupervisorContent(
  supervisor: ChildMeSupervisor?,
  onBack: () -> Unit,
  onCall: (phone: String) -> Unit,
  modifier: Modifier = Modifier,
) {
  // The scroll covers the whole column, top bar included, so the bar scrolls away with long
  // content.
  Column(
    modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState()),
  ) {
    ObtalioTopBar(title = stringResource(R.string.supervisor_title), onBack = onBack)
    // A null supervisor shows only the top bar and the empty state, with no rows and no call
    // button.
    if (supervisor == null) {
      EmptyState(
        title = stringResource(R.string.supervisor_empty),
        glyph = Glyph.USER,
        modifier = Modifier.padding(horizontal = Spacing.gutter),
      )
    } else {
      Column(
        Modifier
          .fillMaxWidth()
          .padding(horizontal = Spacing.gutter, vertical = Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Spacing.cardGap),
      ) {
        PersonCard(supervisor)
        // Each row is passed as a composable lambda, and the list shows them in order, phone
        // first.
        GroupedList(
          listOf<@Composable () -> Unit>(
            { PhoneRow(supervisor.phone) },
            { EmailRow(supervisor.email) },
          ),
        )
        if (!supervisor.phone.isBlank()) {
          // Call is only offered when there is a non-blank number.
          PrimaryButton(
            text = stringResource(R.string.supervisor_call),
            onClick = { onCall(supervisor.phone) },
            modifier = Modifier
              .fillMaxWidth()
              .padding(top = Spacing.xs),
          )
        }
      }
    }
  }
}

@Composable
private fun PersonCard(supervisor: ChildMeSupervisor) {
  Column(
    Modifier
      .fillMaxWidth()
      .obtalioCard()
      .padding(Spacing.cardPadding),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // The initial comes from the name, and the bitmap is requested from avatarUrl at the same size
    // the avatar is drawn.
    Avatar(
      initial = avatarInitial(supervisor.name),
      bitmap = rememberAvatarBitmap(supervisor.avatarUrl, PERSON_AVATAR),
      size = PERSON_AVATAR,
      modifier = Modifier.foilRing(),
    )
    Spacer(Modifier.height(Spacing.sm))
    // A null or blank name, such as "  ", shows the fallback string instead. Long names wrap to
    // two lines and are then ellipsized.
    Text(
      supervisor.name?.takeIf { it.isNotBlank() } ?: stringResource(R.string.home_supervisor_fallback),
      style = MaterialTheme.typography.headlineSmall,
      color = MaterialTheme.colorScheme.onSurface,
      textAlign = TextAlign.Center,
      maxLines = 2,
      overflow = TextOverflow.Ellipsis,
    )
  }
}

/**
 * A blank phone, such as "", shows the "none" text in the quiet style. Any other value is shown
 * exactly as stored.
 */
@Composable
private fun PhoneRow(phone: String) = StackedValueRow(
  stringResource(R.string.supervisor_phone),
  phone.ifBlank { stringResource(R.string.supervisor_none) },
  plate = ComposableSingletonsSupervisorScreen.`lambda$-2324189`,
  quiet = phone.isBlank(),
)

/**
 * Only a null email counts as missing here. An empty string still goes through emailLineBreaks
 * with quiet false, unlike the phone row, which treats blank as missing.
 */
@Composable
private fun EmailRow(email: String?) = StackedValueRow(
  stringResource(R.string.supervisor_email),
  email?.let { ChildFormats.emailLineBreaks(it) } ?: stringResource(R.string.supervisor_none),
  plate = ComposableSingletonsSupervisorScreen.`lambda$-930552395`,
  quiet = email == null,
)

/**
 * This one size is used both to draw the avatar and to request its bitmap, so the two stay
 * matched.
 */
private val PERSON_AVATAR = 72.dp
