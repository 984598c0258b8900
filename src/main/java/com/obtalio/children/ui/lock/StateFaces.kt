/*
 * Renders the lock screen shown once a cycle has ended, in the renewal palette: the app name as
 * brand word, an ended-cycle title, and a centred muted footer line. The card is a full-width,
 * centred column whose single child is the lifeline grid, and tile taps go straight to the
 * caller's onLaunch.
 */
package com.obtalio.children.ui.lock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.obtalio.children.R
import com.obtalio.core.design.ModePalettes
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.components.LockScreenScaffold

/* ── Ended cycle ─────────────────────────────────────────────────────────── */

@Composable
fun EndedFace(tiles: List<ChildLockTile>, onLaunch: (ChildLockTile) -> Unit) {
    // The scaffold and the footer text colour both read this palette, so it is fetched once here.
    val p = ModePalettes.renewal
    LockScreenScaffold(
        brandWord = stringResource(R.string.app_name),
        title = stringResource(R.string.ended_lock_title),
        palette = p,
        footer = {
            Text(stringResource(R.string.ended_lock_line), color = p.muted,
                 textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge)
        },
        card = {
            androidx.compose.foundation.layout.Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Spacing.md),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Tiles and onLaunch pass through unchanged, so this face adds no launch logic of
                // its own.
                LifelineGrid(tiles = tiles, onLaunch = onLaunch)
            }
        },
    )
}
