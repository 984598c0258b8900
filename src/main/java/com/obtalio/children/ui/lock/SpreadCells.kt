package com.obtalio.children.ui.lock

import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/**
 * Columns of at least [minSize] each (never fewer than one), spread evenly over the
 * width; a positive [count] caps the number of columns. Leftover pixels go one each to
 * the first columns.
 */
internal class SpreadCells(private val count: Int, private val minSize: Dp) : GridCells {
    override fun Density.calculateCrossAxisCellSizes(availableSize: Int, spacing: Int): List<Int> {
        // n columns need n*min + (n-1)*spacing. For example, 400px wide, 8px spacing and a 96px
        // minimum gives 408 / 104 = 3 columns.
        val adaptive = ((availableSize + spacing) / (minSize.roundToPx() + spacing)).coerceAtLeast(1)
        // A count of 0, or one at or above the fitted number, is ignored.
        val columns = if (count in 1..<adaptive) count else adaptive
        val usable = (availableSize - spacing * (columns - 1)).coerceAtLeast(0)
        val base = usable / columns
        // For example, 385 usable px over 3 columns gives 128 remainder 1, so the widths are [129,
        // 128, 128].
        val remainder = usable % columns
        return List(columns) { column -> base + if (column < remainder) 1 else 0 }
    }

    override fun equals(other: Any?): Boolean =
        other is SpreadCells && other.count == count && other.minSize == minSize

    override fun hashCode(): Int = count * 31 + minSize.hashCode()
}
