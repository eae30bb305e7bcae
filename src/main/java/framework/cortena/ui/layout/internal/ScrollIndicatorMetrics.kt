/*
 * What a scroll indicator needs to know of the area it scrolls: the viewport and content lengths
 * along the scroll axis, how far it is scrolled, and how to scroll it by a fraction of its range.
 */
package framework.cortena.ui.layout.internal

/**
 * Lengths in pixels along the scroll axis; [scrollFraction] is 0 at the start and 1 at the end.
 * [scrollByFraction] scrolls by that fraction of the scrollable range, relative to where it is.
 */
internal class ScrollIndicatorMetrics(
    val viewportPx: Float,
    val totalContentPx: Float,
    val scrollFraction: Float,
    val scrollByFraction: (fraction: Float) -> Unit,
) {
    /** Whether the content is longer than the viewport. */
    val hasOverflow: Boolean
        get() = totalContentPx > viewportPx
}
