/*
 * Shows the localized outgoing-pending text with a clock glyph as a neutral tag.
 */
package com.obtalio.children.ui.link

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obtalio.children.R
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.NeutralTag

/** Neutral tag marking an outgoing request as pending. */
@Composable
internal fun LinkOutgoingPendingTag() {
    // stringResource reads the current locale, so this must run inside composition.
    NeutralTag(
        text = stringResource(R.string.link_outgoing_pending),
        glyph = Glyph.CLOCK,
    )
}
