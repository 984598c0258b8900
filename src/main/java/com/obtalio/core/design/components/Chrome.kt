package com.obtalio.core.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obtalio.core.design.IconSize
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.R
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing

// Screen chrome: titles, headers, the top bar, text fields and the bottom sheet.

/** The sheet's drag handle. */
private val HANDLE_WIDTH = 36.dp
private val HANDLE_HEIGHT = 4.dp

/** A screen's title, with an optional [end] slot after it. */
@Composable
fun ScreenTitle(title: String, modifier: Modifier = Modifier, end: (@Composable () -> Unit)? = null) {
    Row(
        modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        Text(
            title,
            modifier = Modifier.weight(1f).semantics { heading() },
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.headlineMedium,
        )
        end?.invoke()
    }
}

/** The header above a section of a screen. */
@Composable
fun SectionHeader(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier.fillMaxWidth().semantics { heading() },
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.titleSmall,
    )
}

/** The small label above a field or a value. */
@Composable
fun FieldLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** The top bar of a pushed screen: a back button and the [title]. */
@Composable
fun ObtalioTopBar(title: String, onBack: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.xs, vertical = Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.xxs),
    ) {
        GlyphButton(Glyph.BACK, stringResource(R.string.obtalio_back), onBack)
        Text(
            title,
            modifier = Modifier.weight(1f).semantics { heading() },
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The app's text field. A non-null [error] marks the field; a non-empty one is also shown under
 * it. [leadingLtr] sets the text left-to-right whatever the layout direction.
 */
@Composable
fun ObtalioTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    error: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    imeAction: ImeAction = ImeAction.Default,
    singleLine: Boolean = true,
    leadingLtr: Boolean = false,
) {
    val c = ObtalioTheme.colors
    val style = MaterialTheme.typography.bodyLarge
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        textStyle = if (leadingLtr) style.copy(textDirection = TextDirection.Ltr) else style,
        label = { Text(label) },
        supportingText = if (error.isNullOrEmpty()) null else { { Text(error) } },
        isError = error != null,
        keyboardOptions = KeyboardOptions(capitalization = capitalization, keyboardType = keyboardType, imeAction = imeAction),
        singleLine = singleLine,
        shape = RoundedCornerShape(Shapes.md),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = c.accent,
            unfocusedBorderColor = c.line,
            focusedLabelColor = c.accent,
            cursorColor = c.accent,
            errorBorderColor = c.danger,
            errorLabelColor = c.danger,
            errorSupportingTextColor = c.danger,
        ),
    )
}

/** A single-line search field with a leading search glyph and a [placeholder]. */
@Composable
fun ObtalioSearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    val c = ObtalioTheme.colors
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier.fillMaxWidth(),
        textStyle = MaterialTheme.typography.bodyLarge,
        placeholder = { Text(placeholder) },
        leadingIcon = { GlyphIcon(Glyph.SEARCH, tint = c.glyphFaint, size = IconSize.inline) },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        singleLine = true,
        shape = Shapes.pill,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = c.accent,
            unfocusedBorderColor = c.line,
            cursorColor = c.accent,
        ),
    )
}

/** The drag handle at the top of an [ObtalioSheet]. */
@Composable
fun SheetHandle(modifier: Modifier = Modifier) {
    Box(
        modifier
            .padding(vertical = Spacing.sm)
            .size(HANDLE_WIDTH, HANDLE_HEIGHT)
            .background(ObtalioTheme.colors.lineStrong, Shapes.pill),
    )
}

/** A modal bottom sheet on the surface colour with the app's [SheetHandle]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ObtalioSheet(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(topStart = Shapes.sheet, topEnd = Shapes.sheet),
        containerColor = MaterialTheme.colorScheme.surface,
        dragHandle = ComposableSingletonsChrome.`lambda$702471427`,
        content = content,
    )
}
