package com.obtalio.children.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obtalio.children.R
import com.obtalio.children.ui.ChildFormats
import com.obtalio.children.ui.BrandInk
import com.obtalio.children.ui.MoonSeal
import com.obtalio.children.ui.SECTION_PADDING
import com.obtalio.children.ui.foilRing
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.components.Avatar
import com.obtalio.core.design.components.BrandArabicGlyph
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.GlyphIcon
import com.obtalio.core.design.components.GhostButton
import com.obtalio.core.design.components.KhatamMark
import com.obtalio.core.design.components.LatticeBackdrop
import com.obtalio.core.design.components.OfflineStrip
import com.obtalio.core.design.components.ScreenTitle
import com.obtalio.core.design.components.SealDial
import com.obtalio.core.design.components.SealDormant
import com.obtalio.core.design.components.SectionHeader
import com.obtalio.core.design.components.StateChip
import com.obtalio.core.design.components.StateChipTone
import com.obtalio.core.design.components.StatItem
import com.obtalio.core.design.components.StatStrip
import com.obtalio.core.design.components.StatusHeroCard
import com.obtalio.core.design.components.avatarInitial
import com.obtalio.core.design.components.goldGlow
import com.obtalio.core.design.components.navBarClearance
import com.obtalio.core.design.components.rememberAvatarBitmap
import com.obtalio.core.design.components.obtalioCard

/**
 * The child home: the header, the Moon Seal with its state chip, the supervisor or team card,
 * and the latest day's figures. The Moon Seal lights up only on `active`.
 *
 * The navigation callbacks are passed down by the caller.
 */
@Composable
fun HomeScreen(
    onOpenSupervisor: () -> Unit,
    onOpenLink: () -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen shows the last state
    // it received until it becomes visible again.
    val ui by viewModel.state.collectAsStateWithLifecycle()

    HomeContent(
        state = ui,
        onOpenSupervisor = onOpenSupervisor,
        onOpenLink = onOpenLink,
        onRefresh = onRefresh,
        modifier = modifier,
    )
}

/**
 * Stateless: everything drawn comes from the arguments, and the only actions are the three
 * callbacks.
 */
@Composable
fun HomeContent(
    state: HomeViewModel.HomeUiState,
    onOpenSupervisor: () -> Unit,
    onOpenLink: () -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole screen scrolls as one column, so a long supervisor name or the retry button pushes
    // content down instead of clipping it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        // A zIndex of 1 draws the header above any later sibling that overlaps it, since those
        // stay at the default of 0.
        HomeHeader(ui = state, modifier = Modifier.zIndex(1f))

        // The whole-screen banner is only for "no data at all": a cold load failed.
        if (state.fetchedAt == 0L && state.me == null) {
            OfflineStrip(stringResource(R.string.layout_load_error))
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.gutter),
        ) {
            SealHero(state)

            // The slot is nullable, so the null branch is needed for the when to be exhaustive.
            when (state.slot) {
                HomeViewModel.Slot.SUPERVISOR -> {
                    SectionHeader(
                        text = stringResource(R.string.home_supervisor),
                        modifier = SECTION_PADDING,
                    )
                    SupervisorRow(ui = state, onClick = onOpenSupervisor)
                }
                HomeViewModel.Slot.MANAGED_BY_TEAM -> {
                    // No header above: the heading inside the card is the label. Without a
                    // supervisor, the card opens the link screen.
                    Spacer(Modifier.height(Spacing.xl))
                    ManagedByTeamCard(Modifier.clickable(role = Role.Button, onClick = onOpenLink))
                }
                null -> {
                    // No slot: nothing is shown here.
                }
            }

            LatestDayFigures(ui = state)

            if (state.offersRetry) {
                GhostButton(
                    text = stringResource(R.string.common_retry),
                    onClick = onRefresh,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = Spacing.xl),
                )
            }

            // Keep the last row clear of the navigation bar.
            Spacer(Modifier.height(Spacing.sm + navBarClearance()))
        }
    }
}

/** The header: alignment mark and the child's name as the title. */
@Composable
private fun HomeHeader(
    ui: HomeViewModel.HomeUiState,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.gutter, vertical = Spacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        KhatamMark(size = HEADER_MARK)
        Spacer(Modifier.width(HEADER_MARK_GAP))
        // The when is ordered so that loading wins over a known name. A blank or missing name
        // falls through to the fallback string.
        val firstName = ui.me?.user?.name
        val title = when {
            // Before the first load, the screen's own name.
            ui.loading -> stringResource(R.string.nav_home)
            !firstName.isNullOrBlank() -> firstName
            else -> stringResource(R.string.home_user_fallback)
        }
        ScreenTitle(title, Modifier.weight(1f))
    }
}


/**
 * The Moon Seal: while `active` the lattice brightens and a gold glow blooms behind the dial;
 * every other state rests on a faint lattice. The state's word sits in a chip below once loaded.
 */
@Composable
private fun SealHero(ui: HomeViewModel.HomeUiState) {
    // The lit flag drives three things together: the lattice alpha, the gold glow and what the
    // dial draws inside the ring.
    val sealLit = ui.sealLit
    // The label is resolved even while loading, because the dial takes it regardless. Only the
    // chip is held back until loaded.
    val stateLabel = stateLabel(ui.shownState)
    val colors = ObtalioTheme.colors
    MoonSeal {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(HERO_HEIGHT),
            contentAlignment = Alignment.Center,
        ) {
            // The lit lattice alpha of 0.055 is 2.2 times the dormant 0.025.
            LatticeBackdrop(
                modifier = Modifier.matchParentSize(),
                alpha = if (sealLit) LIT_LATTICE else DORMANT_LATTICE,
            )
            // The ring is decorative; the state chip below carries the label, so its
            // semantics are cleared.
            Box(
                modifier = Modifier
                    .then(
                        if (sealLit) {
                            // The glow is added only while lit. Otherwise the plain Modifier
                            // leaves the chain unchanged.
                            Modifier.goldGlow(radius = HERO_GLOW)
                        } else {
                            Modifier
                        },
                    )
                    .clearAndSetSemantics {},
                contentAlignment = Alignment.Center,
            ) {
                SealDial(
                    lit = sealLit,
                    fraction = null,
                    contentDescription = stateLabel,
                ) {
                    // Loading is checked first, so the ring stays empty even if the seal would be
                    // lit.
                    when {
                        // Nothing in the ring before the first load.
                        ui.loading -> {}
                        !sealLit -> SealDormant()
                        else -> BrandInk(colors) {
                            // The baseline sits at 72% of the mark size, so 56dp × 0.72 gives
                            // 40.32dp.
                            BrandArabicGlyph(
                                text = "الْذَ",
                                size = SEAL_MARK,
                                baseline = SEAL_MARK * 0.72f,
                            )
                        }
                    }
                }
            }
        }
        if (!ui.loading) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                StateChip(text = stateLabel, tone = stateTone(ui.shownState))
            }
        }
    }
}

/** The supervisor card: one row with the avatar, the supervisor's name and a chevron. */
@Composable
private fun SupervisorRow(
    ui: HomeViewModel.HomeUiState,
    onClick: () -> Unit,
) {
    val supervisor = ui.me?.supervisor
    // A blank name is treated like a missing one and shows the fallback.
    val name = supervisor?.name?.takeIf { it.isNotBlank() }
        ?: stringResource(R.string.home_supervisor_fallback)

    // The clickable is placed before the padding, so the padded area is part of the touch target.
    Row(
        modifier = Modifier.fillMaxWidth().obtalioCard()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Spacing.rowPaddingHorizontal, vertical = Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without an avatar the monogram shows the name's initial.
        val bitmap = rememberAvatarBitmap(supervisor?.avatarUrl, SUPERVISOR_AVATAR)
        Avatar(
            initial = avatarInitial(supervisor?.name),
            bitmap = bitmap,
            size = SUPERVISOR_AVATAR,
            modifier = Modifier.foilRing(),
        )
        Spacer(Modifier.width(Spacing.md))
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            style = ObtalioTheme.textStyles.rowTitle,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = SUPERVISOR_NAME_MAX_LINES,
            overflow = TextOverflow.Ellipsis,
        )
        GlyphIcon(
            glyph = Glyph.CHEVRON,
            tint = ObtalioTheme.colors.glyphFaint,
            size = CHEVRON,
        )
    }
}

/** Shown instead of the supervisor row when the child is managed by the team. */
@Composable
private fun ManagedByTeamCard(modifier: Modifier = Modifier) {
    StatusHeroCard(
        title = stringResource(R.string.managed_title),
        detail = stringResource(R.string.managed_body),
        accent = ObtalioTheme.colors.accent,
        modifier = modifier,
    ) {
    }
}

/** The latest day: its weekday as the section label, then screen time and unlocks. */
@Composable
private fun LatestDayFigures(ui: HomeViewModel.HomeUiState) {
    // Without a latest day, nothing is drawn here, not even the weekday header.
    val day = ui.latestDay ?: return
    val context = LocalContext.current
    SectionHeader(
        text = ChildFormats.weekday(context, day.dayKey),
        modifier = SECTION_PADDING,
    )
    // Only the exact `expired` state dims the figures. Active and pending states show them at full
    // strength.
    StatStrip(
        stats = listOf(
            StatItem(
                value = ChildFormats.hoursMinutes(day.minutes),
                label = stringResource(R.string.reports_screen_time),
            ),
            StatItem(
                value = day.screenUnlocks.toString(),
                label = stringResource(R.string.reports_screen_unlocks),
            ),
        ),
        // Figures are dimmed once the state has expired.
        dim = ui.shownState == STATE_EXPIRED,
    )
}

@Composable
private fun stateLabel(state: String): String =
    stringResource(homeStateLabel(state))

/**
 * The label string id for a state: `active` and `expired` have their own, every other state
 * reads as pending.
 */
internal fun homeStateLabel(state: String): Int = when (state) {
    // The match is exact and case-sensitive: "active" gets its own label, while "Active" or any
    // unknown value reads as pending.
    STATE_ACTIVE -> R.string.home_state_active
    STATE_EXPIRED -> R.string.home_state_expired
    else -> R.string.home_state_pending
}

/** `active` gets the protected tone; every other state the expiring one. */
private fun stateTone(state: String): StateChipTone = when (state) {
    // Expired and every non-active state share the expiring tone, so only `active` looks different
    // on the chip.
    STATE_ACTIVE -> StateChipTone.PROTECTED
    STATE_EXPIRED -> StateChipTone.EXPIRING
    else -> StateChipTone.EXPIRING
}

/** Lattice alpha while the seal is dormant. */
private const val DORMANT_LATTICE = 0.025f

/** Lattice alpha while the seal is lit. */
private const val LIT_LATTICE = 0.055f

private val HEADER_MARK = 24.dp
private val HEADER_MARK_GAP = 10.dp

/** Size of the mark drawn inside the lit seal. */
internal val SEAL_MARK = 56.dp

// Size of the gold glow behind the lit ring.
private val HERO_GLOW = 210.dp

// Height of the band holding the ring.
private val HERO_HEIGHT = 264.dp
/**
 * These must equal the state strings the view model exposes exactly. Any other value is treated as
 * pending.
 */
private const val STATE_ACTIVE = "active"
private const val STATE_EXPIRED = "expired"

private val SUPERVISOR_AVATAR = 44.dp
private val CHEVRON = 18.dp

/** Supervisor names wrap to at most two lines, then truncate. */
private const val SUPERVISOR_NAME_MAX_LINES = 2
