/*
 * Chooses the whole-window screen from the shell ViewModel's current gate and, once the gate
 * reaches DASHBOARD, runs a tab shell with a floating bottom bar. The gate arrives through a
 * lifecycle-aware state collection, so the when over it recomposes each time the shell publishes a
 * new state. Inside the dashboard, two saveable values drive what shows: the selected tab and an
 * optional pushed route. A pushed SUPERVISOR or LINK screen replaces the tabs and bar until back
 * or its own back action clears it. Tab labels and icons come from two route lookups that fall
 * back to Home for any route they don't name.
 */
package com.obtalio.children.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obtalio.children.R
import com.obtalio.children.selfbind.SelfBindScreen
import com.obtalio.children.ui.account.AccountScreen
import com.obtalio.children.ui.apps.AppsScreen
import com.obtalio.children.ui.home.HomeScreen
import com.obtalio.children.ui.link.LinkScreen
import com.obtalio.children.ui.modes.ModesScreen
import com.obtalio.children.ui.onboarding.CallScreeningRequest
import com.obtalio.children.ui.onboarding.OnboardScreen
import com.obtalio.children.ui.reports.ReportsScreen
import com.obtalio.children.ui.shell.LockScreen
import com.obtalio.children.ui.shell.ShellViewModel
import com.obtalio.children.ui.shell.SubscriptionBanner
import com.obtalio.children.ui.supervisor.SupervisorScreen
import com.obtalio.core.design.components.FullScreenLoader
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.GlyphIcon
import com.obtalio.core.design.components.NavBarStyle
import com.obtalio.core.design.components.NavItem
import com.obtalio.core.design.components.ObtalioNavigationBar

/** The app's root: the screen of the shell's current gate. */
@Composable
fun AppRoot(shell: ShellViewModel = hiltViewModel()) {
    // Collection stops while the lifecycle is below STARTED, so gate changes made in the
    // background show up on return.
    val state by shell.state.collectAsStateWithLifecycle()
    // The content draws edge to edge, so each screen is kept clear of the system bars here.
    val safe = Modifier.windowInsetsPadding(WindowInsets.safeDrawing)
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        when (state.gate) {
            // The shell's refresh is the completion callback, so finishing setup makes the shell
            // publish state again instead of this screen navigating itself.
            ShellViewModel.Gate.NEEDS_SETUP -> SelfBindScreen(onDone = shell::refresh, modifier = safe)
            // The loader gets no inset padding, unlike the other gates.
            ShellViewModel.Gate.LOADING -> FullScreenLoader()
            ShellViewModel.Gate.ONBOARDING -> {
                // Both composables sit in the same Box, so the screening request is composed
                // alongside onboarding rather than before it.
                CallScreeningRequest()
                OnboardScreen(modifier = safe)
            }
            // At gate level there is nothing beneath to return to, so no back action is given;
            // inside the dashboard the same screen gets one.
            ShellViewModel.Gate.LINK -> LinkScreen(onBack = null, modifier = safe)
            // The supervisor is null when the shell has no me value yet.
            ShellViewModel.Gate.LOCKED -> LockScreen(state.state, state.me?.supervisor, safe)
            // Dashboard applies its own insets, because its bottom edge belongs to the floating
            // bar.
            ShellViewModel.Gate.DASHBOARD -> Dashboard(state, onRefresh = shell::refresh)
        }
    }
}

/** The tabs of [ChildRoutes.TABS], with SUPERVISOR and LINK pushed over them from Home. */
@Composable
private fun Dashboard(state: ShellViewModel.ShellState, onRefresh: () -> Unit) {
    // rememberSaveable keeps the selected tab across configuration changes and state restoration;
    // a fresh start opens Home.
    var tab by rememberSaveable { mutableStateOf(ChildRoutes.HOME) }
    // Null means the tabs are showing; a route here hides them and the bar.
    var pushed by rememberSaveable { mutableStateOf<String?>(null) }
    // Enabled only while something is pushed, so with no pushed screen, back is left to the
    // activity's default handling.
    BackHandler(enabled = pushed != null) { pushed = null }
    val safe = Modifier.windowInsetsPadding(WindowInsets.safeDrawing)
    when (pushed) {
        ChildRoutes.SUPERVISOR -> SupervisorScreen(onBack = { pushed = null }, modifier = safe)
        ChildRoutes.LINK -> LinkScreen(onBack = { pushed = null }, modifier = safe)
        else -> Box(Modifier.fillMaxSize()) {
            // The bottom is left to the bar; the pages reserve its height themselves.
            Column(
                Modifier.fillMaxSize()
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)),
            ) {
                // The banner text depends on whether a supervisor is linked; it takes no click
                // action.
                if (state.showExpiredBanner) {
                    SubscriptionBanner(
                        text = stringResource(
                            if (state.hasSupervisor) R.string.banner_expired else R.string.banner_expired_unlinked,
                        ),
                        onClick = null,
                    )
                }
                // weight(1f) gives the page whatever height the banner leaves, e.g. the full
                // column when the banner is hidden.
                Box(Modifier.weight(1f)) {
                    // Any tab value not matched here, including HOME, falls to HomeScreen.
                    when (tab) {
                        ChildRoutes.APPS -> AppsScreen()
                        ChildRoutes.MODES -> ModesScreen()
                        ChildRoutes.REPORTS -> ReportsScreen()
                        ChildRoutes.ACCOUNT -> AccountScreen()
                        else -> HomeScreen(
                            onOpenSupervisor = { pushed = ChildRoutes.SUPERVISOR },
                            onOpenLink = { pushed = ChildRoutes.LINK },
                            onRefresh = onRefresh,
                        )
                    }
                }
            }
            // Drawn after the Column in the same Box, so the bar floats on top of the page content
            // at the bottom centre.
            ObtalioNavigationBar(
                items = ChildRoutes.TABS.map { route ->
                    NavItem(
                        label = stringResource(tabLabel(route)),
                        selected = route == tab,
                        onClick = { tab = route },
                        icon = { GlyphIcon(tabGlyph(route)) },
                    )
                },
                modifier = Modifier.align(Alignment.BottomCenter),
                style = NavBarStyle.FLOATING,
            )
        }
    }
}

/**
 * Routes not listed get the Home label, so a new tab added to TABS without a case here is labelled
 * Home.
 */
private fun tabLabel(route: String): Int = when (route) {
    ChildRoutes.APPS -> R.string.nav_apps
    ChildRoutes.MODES -> R.string.nav_modes
    ChildRoutes.REPORTS -> R.string.nav_reports
    ChildRoutes.ACCOUNT -> R.string.nav_account
    else -> R.string.nav_home
}

/**
 * Same fallback as tabLabel: an unlisted route shows the Home glyph.
 */
private fun tabGlyph(route: String): Glyph = when (route) {
    ChildRoutes.APPS -> Glyph.APP
    ChildRoutes.MODES -> Glyph.CLOCK
    ChildRoutes.REPORTS -> Glyph.BARS
    ChildRoutes.ACCOUNT -> Glyph.USER
    else -> Glyph.HOME
}
