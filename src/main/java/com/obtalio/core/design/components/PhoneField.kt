/*
 * Renders a phone-number input as a country chip beside a text field, with a bottom-sheet country
 * picker. PhoneField keeps only whether the picker is open, while the digits and the selected ISO
 * code stay with the caller and come back through onValue and onCountry. Tapping the chip composes
 * CountrySheet, which pairs countries with localized names, filters them by a typed query and
 * reports a pick by ISO code, after which PhoneField closes it. flagOf builds the flag emoji shown
 * on the chip and on every list row.
 */
package com.obtalio.core.design.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.obtalio.core.design.R
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme

import java.util.Locale

/**
 * Because the outer row aligns children to the top, this offset and the minimum height below set
 * where the chip sits next to the text field, and an error line under the field does not move it.
 */
private val COUNTRY_TOP = 8.dp
private val FIELD_HEIGHT = 56.dp
private val SHEET_LIST_HEIGHT = 480.dp

/**
 * Phone input laid out as an LTR `[flag +code] | digits` row.
 * Local digits are emitted raw by [onValue]; the selected [country] is changed only
 * through [onCountry].
 *
 * Tapping the country chip opens a searchable [ObtalioSheet] listing [countries];
 * names use the system localized display name.
 */
@Composable
fun PhoneField(
    value: String,
    onValue: (String) -> Unit,
    country: String,
    onCountry: (String) -> Unit,
    countries: List<PhoneCountryOption>,
    label: String,
    modifier: Modifier = Modifier,
    error: String? = null,
) {
    // Held only in this composition, so the picker starts closed whenever PhoneField enters
    // composition again.
    var pickerOpen by remember { mutableStateOf(false) }
    // Null when country is not among countries, in which case the chip falls back to showing the
    // raw country string.
    val selected = countries.find { it.iso == country }

    // Forcing LTR keeps the chip left of the digits and the dial code ahead of the number even
    // under an RTL locale, while the sheet below is outside this provider and follows the ambient
    // direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            modifier = modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
        ) {
            // Country-code chip that opens the picker.
            val chipDesc = stringResource(R.string.phone_country_choose)
            Row(
                modifier = Modifier
                    .padding(top = COUNTRY_TOP)
                    .heightIn(min = FIELD_HEIGHT)
                    .clip(RoundedCornerShape(Shapes.md))
                    .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(Shapes.md))
                    .clickable(role = Role.Button) { pickerOpen = true }
                    .semantics { contentDescription = chipDesc }
                    .padding(horizontal = Spacing.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Built from country directly, so a code missing from the list still gets a flag
                // if it is two characters long.
                Text(
                    text = flagOf(country),
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.width(Spacing.xxs))
                // Shows "+" plus the dial code, e.g. "+44", or the raw country value when no
                // option matched.
                Text(
                    text = selected?.let { "+${it.dialCode}" } ?: country,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
            // Takes all width left after the chip, and hands every edit to onValue unchanged.
            ObtalioTextField(
                value = value,
                onValueChange = onValue,
                label = label,
                keyboardType = KeyboardType.Phone,
                modifier = Modifier.weight(1f),
                error = error,
                singleLine = true,
            )
        }
    }

    if (pickerOpen) {
        // A pick reports the ISO code and closes the sheet, while dismissing closes it without
        // calling onCountry.
        CountrySheet(
            countries = countries,
            selected = country,
            onPick = {
                onCountry(it)
                pickerOpen = false
            },
            onDismiss = { pickerOpen = false },
        )
    }
}

/** Searchable country sheet, localized names via Locale. */
@Composable
private fun CountrySheet(
    countries: List<PhoneCountryOption>,
    selected: String,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Uses the first configured locale for names and case folding, and falls back to the JVM
    // default.
    val locale = LocalConfiguration.current.locales[0] ?: Locale.getDefault()
    // Pair each country with its localized name, sorted by that name.
    val localized = remember(countries, locale) {
        // Recomputed only when countries or locale changes. String.compareTo orders by UTF-16 code
        // units, not by locale collation, so an accented first letter such as "Ö" sorts after "Z".
        countries.map { option ->
            option to Locale("", option.iso).getDisplayCountry(locale)
        }.sortedWith { a, b -> a.second.compareTo(b.second) }
    }
    // Lives only while the sheet is composed, so reopening the picker starts with an empty query.
    var query by remember { mutableStateOf("") }
    val filtered = remember(localized, query) {
        // For example, " +44 " becomes "44", and a lone "+" becomes empty, which shows the full
        // list.
        val needle = query.trim().removePrefix("+").lowercase(locale)
        // A row matches if its localized name contains the needle, its ISO code equals it exactly,
        // or its dial code starts with it. So "de" matches any name containing "de" plus the code
        // DE, and "4" matches dial codes 44 and 49.
        if (needle.isEmpty()) localized else localized.filter { (option, name) ->
            name.lowercase(locale).contains(needle) ||
                option.iso.lowercase(Locale.ROOT) == needle ||
                option.dialCode.toString().startsWith(needle)
        }
    }

    ObtalioSheet(onDismiss = onDismiss) {
        ObtalioSearchField(
            query = query,
            onQueryChange = { query = it },
            placeholder = stringResource(R.string.phone_country_search),
            modifier = Modifier.padding(horizontal = Spacing.gutter),
        )
        Spacer(Modifier.height(Spacing.sm))
        // Caps the list height inside the sheet, and it scrolls past that.
        LazyColumn(modifier = Modifier.heightIn(max = SHEET_LIST_HEIGHT)) {
            // Keys are ISO codes, so each option's iso must be unique, because LazyColumn rejects
            // duplicate keys.
            items(filtered, key = { it.first.iso }) { (option, name) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(role = Role.Button) { onPick(option.iso) }
                        .padding(horizontal = Spacing.gutter, vertical = Spacing.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Flag, then the localized name (accent when selected).
                    Text(
                        text = flagOf(option.iso),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Spacer(Modifier.width(Spacing.sm))
                    // The currently selected country is drawn in the accent color, and long names
                    // are cut to one line so the dial code keeps its place.
                    Text(
                        text = name,
                        style = ObtalioTheme.textStyles.rowTitle,
                        color = if (option.iso == selected) ObtalioTheme.colors.accent
                        else MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // Dial code end-aligned, always LTR.
                    CompositionLocalProvider(
                        LocalLayoutDirection provides LayoutDirection.Ltr,
                    ) {
                        // Kept LTR so the plus sign stays in front of the digits in RTL layouts.
                        Text(
                            text = "+${option.dialCode}",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(Spacing.lg))
    }
}

/**
 * ISO-3166 alpha-2 → flag emoji (regional-indicator pairs). Anything not two
 * characters long is returned as-is.
 */
internal fun flagOf(iso: String): String {
    // Codes of any other length, including empty ones, pass through as plain text.
    if (iso.length != 2) return iso
    // Shifts 'A' onto U+1F1E6, REGIONAL INDICATOR SYMBOL LETTER A. For example, "de" becomes "DE",
    // D (68) maps to U+1F1E9 and E to U+1F1EA, and that pair renders as a flag.
    val base = 0x1F1E6 - 'A'.code
    // Each code point lies above U+FFFF, so toChars yields a surrogate pair, and the two pairs are
    // joined into a single string.
    return iso.uppercase(Locale.ROOT)
        .map { Character.toChars(base + it.code).concatToString() }
        .joinToString("")
}
