/*
 * Builds a centred page header: a decorative emblem stack, the title text and a small ornamental
 * rule beneath it. The emblem box layers a lattice backdrop under a khatam mark and adds a gold
 * glow. Decorative parts are hidden from accessibility services, so the title is what they read,
 * marked as a heading. The rule flips its gradients under right-to-left layout so both threads
 * still fade toward the centre mark.
 */
package com.obtalio.children.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.obtalio.core.design.Border
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.components.KhatamMark
import com.obtalio.core.design.components.LatticeBackdrop
import com.obtalio.core.design.components.goldGlow

/**
 * Smaller than the 160 dp lattice, so the lattice spills past the box edges instead of setting the
 * header's height.
 */
private val HEAD_BOX = 112.dp

private val HEAD_MARK = 64.dp

private val HEAD_GLOW = 88.dp

/** Geometric lattice ghosted behind the khatam mark. */
private val HEAD_LATTICE = 160.dp

/**
 * With a 160 dp backdrop this gives roughly 160 / 28 ≈ 5.7 cells across.
 */
private val LATTICE_CELL = 28.dp

private val RULE_THREAD = 48.dp

private val RULE_MARK = 12.dp

private val RULE_GAP = 10.dp

@Composable
fun KhatamHeader(title: String, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // clearAndSetSemantics with an empty block drops the glow, lattice and mark from the
        // accessibility tree.
        Box(
            modifier = Modifier
                .size(HEAD_BOX)
                .clearAndSetSemantics {}
                .goldGlow(radius = HEAD_GLOW),
            contentAlignment = Alignment.Center,
        ) {
            // requiredSize ignores the 112 dp parent constraint, keeping the lattice at 160 dp,
            // centred and overflowing.
            LatticeBackdrop(
                modifier = Modifier.requiredSize(HEAD_LATTICE),
                cell = LATTICE_CELL,
            )
            // Declared after the backdrop, so it draws on top of it.
            KhatamMark(size = HEAD_MARK)
        }
        Spacer(Modifier.height(Spacing.md))
        Text(
            text = title,
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center,
            modifier = Modifier.semantics { heading() },
        )
        Spacer(Modifier.height(Spacing.md))
        TitleRule()
    }
}

/** Hairline rule on both sides of a centred mark, each thread fading toward the mark. */
@Composable
private fun TitleRule(modifier: Modifier = Modifier) {
    val line = ObtalioTheme.colors.lineStrong
    // The gradient runs opaque to transparent, left to right on screen.
    val toward = listOf(line, line.copy(alpha = 0f))
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // horizontalGradient uses absolute left-to-right coordinates, while a right-to-left Row puts
    // the first thread on the right. Reversing the colours keeps the transparent end next to the
    // mark.
    val near = if (rtl) toward.asReversed() else toward
    // The opposite thread mirrors the first, fading from the mark outward to full colour.
    val far = near.asReversed()
    Row(
        modifier = modifier.clearAndSetSemantics {},
        horizontalArrangement = Arrangement.spacedBy(RULE_GAP),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.width(RULE_THREAD).height(Border.hairline).background(Brush.horizontalGradient(near)))
        KhatamMark(size = RULE_MARK)
        Box(Modifier.width(RULE_THREAD).height(Border.hairline).background(Brush.horizontalGradient(far)))
    }
}
