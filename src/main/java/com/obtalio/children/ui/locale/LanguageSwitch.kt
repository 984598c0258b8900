/*
 * Shows a segment row with one labelled choice per language tag and marks the one AppLanguage
 * reports as current. Picking a segment passes that tag to AppLanguage.set, whose activity
 * recreate rebuilds the row. FirstRunLanguageSwitch centres a fixed-width copy of the row across
 * the full width.
 */
package com.obtalio.children.ui.locale

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obtalio.children.R
import com.obtalio.core.design.components.SegmentRow

/**
 * List order sets the segment index, and onSelect maps that index back to its tag.
 */
private val LANGUAGES =
    listOf(
        "ar" to R.string.language_ar,
        "en" to R.string.language_en,
    )

private val LANGUAGE_PILL_WIDTH = 190.dp

@Composable
fun LanguageSwitch(
    modifier: Modifier = Modifier,
    inCard: Boolean = false,
) {
    val context = LocalContext.current
    // Read as a plain call, not as Compose state, so a change only shows after a recreate or
    // recomposition.
    val current = AppLanguage.current(context)
    val labels = LANGUAGES.map { (_, label) -> stringResource(label) }
    // A tag not in the list, such as "fr", gives -1, which is raised to 0 so the first segment is
    // shown selected.
    val selected = LANGUAGES.indexOfFirst { (tag, _) -> tag == current }.coerceAtLeast(0)

    SegmentRow(
        labels = labels,
        selectedIndex = selected,
        onSelect = { index -> AppLanguage.set(context, LANGUAGES[index].first) },
        modifier = modifier,
        inCard = inCard,
    )
}

@Composable
fun FirstRunLanguageSwitch(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        LanguageSwitch(
            modifier = Modifier.width(LANGUAGE_PILL_WIDTH),
        )
    }
}
