/*
 * Groups nine text styles into one value. @Immutable lets Compose treat it as stable and skip
 * readers while the set is unchanged.
 */
package com.obtalio.core.design

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle

@Immutable
data class ObtalioTextStyles(
    val heroNumeral: TextStyle,
    val countdown: TextStyle,
    val numeralLarge: TextStyle,
    val numeral: TextStyle,
    val rowTitle: TextStyle,
    val rowValue: TextStyle,
    val title: TextStyle,
    val caption: TextStyle,
    val tab: TextStyle,
)
