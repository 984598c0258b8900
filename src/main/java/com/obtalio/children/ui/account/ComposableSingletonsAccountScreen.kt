/*
 * Keeps composable lambdas as stored values: a user glyph plate, the mail plate, the language and
 * appearance rows, and a column block that puts a small gap before a card-style language switch.
 */
package com.obtalio.children.ui.account

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obtalio.children.ui.MailPlate
import com.obtalio.children.ui.locale.LanguageSwitch
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.IconPlate

/** Composable lambdas shared by the account screen. */
internal object ComposableSingletonsAccountScreen {
    internal val `lambda$407785476`: @Composable () -> Unit = {
        IconPlate(Glyph.USER)
    }

    internal val `lambda$_1541832851`: @Composable () -> Unit = {
        MailPlate()
    }

    internal val `lambda$1318788153`: @Composable () -> Unit = {
        LanguageRow()
    }

    internal val `lambda$2053378658`: @Composable () -> Unit = {
        AppearanceRow()
    }

    /**
     * The ColumnScope receiver means this can only run inside a Column, where the Spacing.sm
     * spacer sets the gap above the switch.
     */
    internal val `lambda$947781445`: @Composable ColumnScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(Spacing.sm)
        )

        LanguageSwitch(
            inCard = true
        )
    }
}
