/*
 * Renders a themed lazy grid that scrolls vertically or horizontally and can draw a scroll
 * indicator over it. The caller's GridColumns are converted to GridCells and handed to the
 * matching Compose grid, which shares one bounce overscroll effect. The indicator's size and
 * position come from estimates built from the grid's visible items, and dragging the indicator
 * sends a fraction back that scrolls the grid. Both deriveLazyGridMetrics and
 * scrollLazyGridByFraction compute the same line-size and line-count estimate, so a change to one
 * must be matched in the other.
 */
package framework.cortena.ui.layout

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.Orientation as LayoutOrientation
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import framework.cortena.ui.geometry.Orientation
import framework.cortena.ui.layout.internal.BounceOverscrollEffect
import framework.cortena.ui.layout.internal.ScrollIndicator
import framework.cortena.ui.layout.internal.ScrollIndicatorMetrics
import framework.cortena.ui.motion.LocalMotion
import framework.cortena.ui.shape.CapsuleShape
import framework.cortena.ui.theme.LocalColors
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * A Cortena scrollable grid with a scroll indicator.
 *
 * Branded wrapper over [LazyVerticalGrid] / [LazyHorizontalGrid] (chosen by [orientation]) that
 * uses Cortena's [GridColumns] abstraction, theme-driven colors, and a custom scroll indicator
 * whose thumb length tracks a content-size estimate averaged from the visible lines.
 *
 * @param columns how the columns are sized.
 * @param modifier applied to the outer container.
 * @param orientation drives which grid variant is used and where the indicator is drawn.
 * @param state controls/observes the scroll state.
 * @param enabled whether scrolling accepts input.
 * @param reverseLayout reverses item order and scroll direction.
 * @param flingBehavior fling physics.
 * @param contentPadding padding around the whole grid content.
 * @param verticalArrangement vertical arrangement of the grid.
 * @param horizontalArrangement horizontal arrangement of the grid.
 * @param showScrollIndicator whether to draw the scroll indicator (default `true`).
 * @param indicatorThickness scroll-indicator thickness along the cross axis (default `3.dp`).
 * @param indicatorColor scroll-indicator color (default theme's outline color).
 * @param indicatorShape scroll-indicator shape (default `CapsuleShape()`).
 * @param indicatorPadding padding between indicator and edge (default `2.dp`).
 * @param indicatorPosition where the indicator sits (default `ScrollIndicatorPosition.End`).
 * @param autoHideIndicator fade the indicator out when not scrolling (default `true`).
 * @param draggableIndicator make the indicator draggable (default `true`).
 * @param content the grid contents, in [LazyGridScope].
 */
@Composable
fun LazyGridView(
    columns: GridColumns,
    modifier: Modifier = Modifier,
    orientation: Orientation = Orientation.Vertical,
    state: LazyGridState = rememberLazyGridState(),
    enabled: Boolean = true,
    reverseLayout: Boolean = false,
    flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    showScrollIndicator: Boolean = true,
    indicatorThickness: Dp = 3.dp,
    indicatorColor: Color = Color.Unspecified,
    indicatorShape: Shape = CapsuleShape(),
    indicatorPadding: Dp = 2.dp,
    indicatorPosition: ScrollIndicatorPosition = ScrollIndicatorPosition.End,
    autoHideIndicator: Boolean = true,
    draggableIndicator: Boolean = true,
    content: LazyGridScope.() -> Unit,
) {
    // Enforce a minimum extent along the scroll axis.
    val safeModifier = modifier.then(
        if (orientation == Orientation.Vertical) Modifier.heightIn(min = 48.dp)
        else Modifier.widthIn(min = 48.dp)
    )
    val colors = LocalColors.current
    val motion = LocalMotion.current
    // An explicit indicator color wins, and Color.Unspecified falls back to the theme's outline
    // color.
    val effectiveIndicatorColor = if (indicatorColor.isSpecified) indicatorColor else Color(colors.outline)
    val scope = rememberCoroutineScope()
    // A new effect is built only when the scope, orientation or motion changes, so overscroll
    // animation state survives other recompositions.
    val effect = remember(scope, orientation, motion) {
        BounceOverscrollEffect(scope, orientation, motion.smooth)
    }
    // This is recomputed on every recomposition; it only maps Fixed to a fixed count and Adaptive
    // to a minimum cell size.
    val gridCells = columns.toGridCells()
    // Indicator drags launch suspend scrolls here, and this scope is cancelled when the composable
    // leaves composition.
    val indicatorScope = rememberCoroutineScope()
    Box(modifier = safeModifier) {
        if (orientation == Orientation.Vertical) {
            // The same effect instance is used both as a modifier and as overscrollEffect.
            // clipToBounds comes first so content displaced by the bounce stays within the grid's
            // box.
            LazyVerticalGrid(
                columns = gridCells,
                modifier = Modifier
                    .clipToBounds()
                    .then(effect.overscroll),
                state = state,
                contentPadding = contentPadding,
                verticalArrangement = verticalArrangement,
                horizontalArrangement = horizontalArrangement,
                reverseLayout = reverseLayout,
                userScrollEnabled = enabled,
                flingBehavior = flingBehavior,
                overscrollEffect = effect,
                content = content,
            )
        } else {
            // For a horizontal grid, gridCells describes rows rather than columns, and the same
            // clip and overscroll setup applies.
            LazyHorizontalGrid(
                rows = gridCells,
                modifier = Modifier
                    .clipToBounds()
                    .then(effect.overscroll),
                state = state,
                contentPadding = contentPadding,
                horizontalArrangement = horizontalArrangement,
                verticalArrangement = verticalArrangement,
                reverseLayout = reverseLayout,
                userScrollEnabled = enabled,
                flingBehavior = flingBehavior,
                overscrollEffect = effect,
                content = content,
            )
        }
        if (showScrollIndicator) {
            // Keyed on state, so a new LazyGridState rebuilds the derived metrics.
            val metrics by remember(state) {
                derivedStateOf {
                    // derivedStateOf recomputes whenever the layoutInfo read inside changes, which
                    // means on every layout pass that moves or replaces visible items.
                    deriveLazyGridMetrics(state) { fraction ->
                        indicatorScope.launch { scrollLazyGridByFraction(state, fraction) }
                    }
                }
            }
            // The indicator is drawn after the grid inside the Box, so it sits on top of the
            // content. The signal changes whenever the first visible item or its scroll offset
            // changes.
            ScrollIndicator(
                metrics = metrics,
                orientation = orientation,
                thickness = indicatorThickness,
                color = effectiveIndicatorColor,
                shape = indicatorShape,
                padding = indicatorPadding,
                position = indicatorPosition,
                autoHide = autoHideIndicator,
                draggable = draggableIndicator,
                activitySignal = state.firstVisibleItemIndex to state.firstVisibleItemScrollOffset,
            )
        }
    }
}

/**
 * Maps [GridColumns] onto a [GridCells]: fixed line count or adaptive min cell size.
 */
private fun GridColumns.toGridCells(): GridCells = when (this) {
    is GridColumns.Fixed -> GridCells.Fixed(count)
    is GridColumns.Adaptive -> GridCells.Adaptive(minSize)
}

/**
 * Derives scroll metrics from grid [state].
 *
 * Estimates per-line extent (largest item's scroll-axis size on each line) and average line size
 * from the currently visible items, estimates the total line count from the total item count,
 * and uses the first visible item's line position as the current offset.
 */
private fun deriveLazyGridMetrics(
    state: LazyGridState,
    scrollByFraction: (Float) -> Unit,
): ScrollIndicatorMetrics {
    val li = state.layoutInfo
    // This is the viewport length along the scroll axis, in pixels, with content padding included
    // in the start/end offsets.
    val viewport = (li.viewportEndOffset - li.viewportStartOffset).toFloat()
    val totalItems = li.totalItemsCount
    val visible = li.visibleItemsInfo
    // With no items or nothing laid out, the total size equals the viewport and the offset is 0,
    // which describes content that fits exactly.
    if (totalItems == 0 || visible.isEmpty()) {
        return ScrollIndicatorMetrics(viewport, viewport, 0f, scrollByFraction)
    }
    // Items to a "line" along the scroll axis: a row of a vertical grid, a column of a horizontal
    // one, sized by its largest item along that axis.
    val vertical = li.orientation == LayoutOrientation.Vertical
    val linesUsed = visible.groupBy { if (vertical) it.row else it.column }
    val avgLineSize = linesUsed.values
        .map { it.maxOf { item -> if (vertical) item.size.height else item.size.width } }
        .average()
        .toFloat()
        .coerceAtLeast(1f)
    // This is the mean number of visible items per group, at least 1; for example, 9 visible items
    // in 3 groups gives 3.
    val itemsPerLine = (visible.size.toFloat() / linesUsed.size).coerceAtLeast(1f)
    // For example, 30 items at 3 per line gives 10 lines. Integer truncation drops a partial last
    // line, and the result is at least 1.
    val totalLines = (totalItems / itemsPerLine).toInt().coerceAtLeast(1)
    // For example, 10 lines at 100 px gives 1000 px. The total is never smaller than the viewport,
    // so short content yields a full-length thumb.
    val totalSize = (avgLineSize * totalLines).coerceAtLeast(viewport)
    val firstItem = visible.first()
    // The first visible item's line index is found with the same row/column rule used for grouping
    // above, and its offset is taken along the same axis.
    val firstLine = if (vertical) firstItem.row else firstItem.column
    val scrolled = firstLine * avgLineSize -
        if (vertical) firstItem.offset.y else firstItem.offset.x
    // Flooring at 1 avoids dividing by zero when the total equals the viewport.
    val maxOff = (totalSize - viewport).coerceAtLeast(1f)
    // For example, 300 scrolled over a 600 px range (1000 minus 400) gives 0.5. Clamping keeps
    // estimation error inside the 0 to 1 range.
    val scrollFraction = (scrolled / maxOff).coerceIn(0f, 1f)
    return ScrollIndicatorMetrics(viewport, totalSize, scrollFraction, scrollByFraction)
}

/**
 * Scrolls the grid by [fraction] of (estimated total content size − viewport) using
 * [androidx.compose.foundation.gestures.scrollBy].
 */
private suspend fun scrollLazyGridByFraction(state: LazyGridState, fraction: Float) {
    val li = state.layoutInfo
    val visible = li.visibleItemsInfo
    // Nothing is scrolled before any items have been laid out.
    if (visible.isEmpty() || li.totalItemsCount == 0) return
    // These steps repeat the metric estimate so that a drag fraction maps onto the same scale the
    // indicator was drawn with.
    val vertical = li.orientation == LayoutOrientation.Vertical
    val linesUsed = visible.groupBy { if (vertical) it.row else it.column }
    val avgLineSize = linesUsed.values
        .map { it.maxOf { item -> if (vertical) item.size.height else item.size.width } }
        .average()
        .toFloat()
        .coerceAtLeast(1f)
    val itemsPerLine = (visible.size.toFloat() / linesUsed.size).coerceAtLeast(1f)
    val totalLines = (li.totalItemsCount / itemsPerLine).toInt().coerceAtLeast(1)
    val viewport = (li.viewportEndOffset - li.viewportStartOffset).toFloat()
    val totalSize = (avgLineSize * totalLines).coerceAtLeast(viewport)
    // The fraction is converted to pixels as a relative step, not an absolute target. For example,
    // 0.25 with a 1000 px total and a 400 px viewport gives 150 px.
    val delta = fraction * (totalSize - viewport)
    // Sub-pixel deltas are skipped.
    if (abs(delta) < 1f) return
    // scrollBy suspends until the scroll completes, and the grid clamps the delta at its own
    // content bounds.
    state.scrollBy(delta)
}
