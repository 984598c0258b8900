package com.obtalio.children.ui.modes

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obtalio.children.R
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.components.Tag

// Static composable lambdas that don't capture state are singletons — stored once
// so recomposition reuses the same instance instead of allocating a new one.
@Suppress("ktlint", "detekt")
internal object ComposableSingletonsModesScreen {

    /** Tag marking a mode that is running now. */
    @JvmField
    val lambda1818715512: @Composable () -> Unit = {
        Tag(stringResource(R.string.modes_running_now), color = ObtalioTheme.colors.accent)
    }
}
