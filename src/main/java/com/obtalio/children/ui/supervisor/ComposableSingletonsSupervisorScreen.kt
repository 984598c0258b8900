package com.obtalio.children.ui.supervisor

import androidx.compose.runtime.Composable
import com.obtalio.children.ui.MailPlate
import com.obtalio.children.ui.PhonePlate

/**
 * Fixed content of the supervisor screen: the phone plate and the mail plate, each with its
 * default modifier.
 */
object ComposableSingletonsSupervisorScreen {
    /**
     * The backticked name breaks the property naming rule, so that lint check is silenced here.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val `lambda$-2324189`: @Composable () -> Unit = { PhonePlate() }

    @Suppress("ktlint:standard:property-naming")
    internal val `lambda$-930552395`: @Composable () -> Unit = { MailPlate() }
}
