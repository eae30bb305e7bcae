/*
 * Describes a grid's column rule as a closed set of two cases, a fixed count or a minimum column
 * width, and each case checks its input when it is constructed.
 */
package framework.cortena.ui.layout

import androidx.compose.ui.unit.Dp

/**
 * Defines how many columns a grid uses to arrange its items. You provide one of the two subtypes.
 */
sealed class GridColumns {
    /**
     * Arranges items in a fixed number of columns.
     *
     * @property count The number of columns. Must be greater than zero.
     */
    data class Fixed(val count: Int) : GridColumns() {
        init {
            // Zero or negative counts throw IllegalArgumentException, so Fixed(0) fails at
            // construction.
            require(count > 0) { "GridColumns.Fixed count must be > 0, was $count." }
        }
    }

    /**
     * Arranges items into as many columns as can fit of at least [minSize] width.
     *
     * @property minSize The minimum width each column must have. Must be greater than zero.
     */
    data class Adaptive(
        val minSize: Dp,
    ) : GridColumns() {
        init {
            // The raw Dp value is compared, so 0.dp and negative widths throw, and Dp.Unspecified,
            // which is NaN, fails the check too.
            require(minSize.value > 0f) { "GridColumns.Adaptive minSize must be > 0, was $minSize." }
        }
    }
}
