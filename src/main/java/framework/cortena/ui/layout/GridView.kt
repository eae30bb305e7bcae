/*
 * Lays out a flat list as a scrolling grid. The list is split into groups of the resolved track
 * count, and each group becomes a Row of equally weighted cells when vertical, or a Column when
 * horizontal. The track count is computed inside BoxWithConstraints because the adaptive mode
 * needs the measured cross-axis size. One ScrollState feeds three things: the scroll modifier, the
 * snapshotFlow collector that fires the scroll callbacks, and the metrics for the overlaid
 * indicator. The same BounceOverscrollEffect instance is both handed to the scroll modifier and
 * chained as a modifier, so the two stay linked.
 */
package framework.cortena.ui.layout

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import framework.cortena.ui.geometry.Orientation
import framework.cortena.ui.layout.internal.BounceOverscrollEffect
import framework.cortena.ui.layout.internal.ScrollIndicator
import framework.cortena.ui.layout.internal.ScrollIndicatorMetrics
import framework.cortena.ui.motion.LocalMotion
import framework.cortena.ui.shape.CapsuleShape
import framework.cortena.ui.theme.localColors
import kotlinx.coroutines.launch

/**
 * 把一维 [items] 按 [columns] 策略排成网格的容器；内容超出视口时沿 [orientation] 方向滚动，
 * 带橡皮筋 overscroll 与可选的滚动指示条。
 *
 * - [columns]：[GridColumns.Fixed] 固定轨道数，或 [GridColumns.Adaptive] 按 dp minSize
 *   算轨道数（`floor((crossAxisSpan + spacing) / (minSize + spacing))`，跨度不含 contentPadding，
 *   至少为 1）。
 * - 竖向时每行放一组，横向时每列放一组；末组不足时用等权的空格子补齐。
 */
@Composable
fun <T> GridView(
    items: List<T>,
    columns: GridColumns,
    modifier: Modifier = Modifier,
    orientation: Orientation = Orientation.Vertical,
    scrollState: ScrollState = rememberScrollState(),
    enabled: Boolean = true,
    flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    horizontalSpacing: Dp = 0.dp,
    verticalSpacing: Dp = 0.dp,
    showScrollIndicator: Boolean = true,
    indicatorThickness: Dp = 3.dp,
    indicatorColor: Color = Color.Unspecified,
    indicatorShape: Shape? = CapsuleShape(),
    indicatorPadding: Dp = 2.dp,
    indicatorPosition: ScrollIndicatorPosition? = ScrollIndicatorPosition.End,
    autoHideIndicator: Boolean = true,
    draggableIndicator: Boolean = true,
    onScrolled: ((scrollPosition: Int, maxScrollPosition: Int) -> Unit)? = null,
    onReachedTop: (() -> Unit)? = null,
    onReachedBottom: (() -> Unit)? = null,
    itemContent: @Composable (index: Int, item: T) -> Unit,
) {
    // Keeps the container at least 48dp along the scroll axis, even when items is empty.
    val safeModifier = modifier.then(
        if (orientation == Orientation.Vertical) Modifier.heightIn(min = 48.dp)
        else Modifier.widthIn(min = 48.dp)
    )
    val colors = localColors.current
    // When no colour is given, the indicator falls back to the theme's outline value.
    val effectiveIndicatorColor =
        if (indicatorColor != Color.Unspecified) indicatorColor else Color(colors.outline)
    // 橡皮筋 overscroll，弹簧取自 motion.smooth。
    val motion = LocalMotion.current
    val coroutineScope = rememberCoroutineScope()
    // Keyed on scope, orientation and motion, so changing any of them builds a new effect
    // instance.
    val overscrollEffect = remember(coroutineScope, orientation, motion) {
        BounceOverscrollEffect(coroutineScope, orientation, motion.smooth)
    }

    // Keyed only on scrollState, so the collector restarts only when a different state object is
    // passed; each value goes to a collector holding the latest callbacks. snapshotFlow emits only
    // when the value changes. When content fits the viewport, maxValue is 0, so an emitted value of
    // 0 fires onReachedTop only.
    val collector by rememberUpdatedState(
        ScrollPositionCollector(onScrolled, scrollState, onReachedTop, onReachedBottom)
    )
    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.value }.collect { collector.emit(it) }
    }

    // A separate scope launches the scrollToTarget calls that come from indicator drags.
    val indicatorScope = rememberCoroutineScope()
    Box(modifier = safeModifier) {
        BoxWithConstraints {
            val density = LocalDensity.current
            val crossAxisPx = if (orientation == Orientation.Vertical) constraints.maxWidth
            else constraints.maxHeight
            val layoutDirection = LocalLayoutDirection.current
            // The content padding across the axis is taken off, as the cells sit inside it.
            val crossAxisDp = with(density) { crossAxisPx.toDp() } -
                if (orientation == Orientation.Vertical) {
                    contentPadding.calculateLeftPadding(layoutDirection) +
                        contentPadding.calculateRightPadding(layoutDirection)
                } else {
                    contentPadding.calculateTopPadding() + contentPadding.calculateBottomPadding()
                }
            // For example, Adaptive with a 100dp minSize on a 360dp wide viewport gives floor(3.6)
            // = 3 tracks.
            val effectiveColumns = resolveColumnCount(
                columns, crossAxisDp,
                if (orientation == Orientation.Vertical) horizontalSpacing else verticalSpacing,
            )

            // The arguments are, in order: state, overscroll effect, enabled, fling behaviour, and
            // false so scrolling is not reversed.
            val scrollModifier = if (orientation == Orientation.Vertical) {
                Modifier.verticalScroll(
                    scrollState, overscrollEffect, enabled, flingBehavior, false,
                )
            } else {
                Modifier.horizontalScroll(
                    scrollState, overscrollEffect, enabled, flingBehavior, false,
                )
            }

            if (orientation == Orientation.Vertical) {
                // The overscroll modifier comes before padding, so contentPadding sits inside the
                // scrolled and bounced content.
                Column(
                    modifier = scrollModifier
                        .then(overscrollEffect.overscroll)
                        .padding(contentPadding),
                    verticalArrangement = Arrangement.spacedBy(verticalSpacing),
                ) {
                    // With 7 items and 3 tracks, chunked yields rows of 3, 3 and 1. The item at
                    // row 2, column 0 gets global index 2 * 3 + 0 = 6, so itemContent always
                    // receives the item's position in items.
                    items.chunked(effectiveColumns).forEachIndexed { rowIndex, row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(horizontalSpacing)) {
                            row.forEachIndexed { colIndex, item ->
                                Box(modifier = Modifier.weight(1f, fill = true)) {
                                    itemContent(rowIndex * effectiveColumns + colIndex, item)
                                }
                            }
                            // 用 weight 填满末行空位的格子，使后续轨道保持等宽。
                            repeat(effectiveColumns - row.size) {
                                Box(modifier = Modifier.weight(1f, fill = true))
                            }
                        }
                    }
                }
            } else {
                Row(
                    modifier = scrollModifier
                        .then(overscrollEffect.overscroll)
                        .padding(contentPadding),
                    horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
                ) {
                    // Here each chunk is one column, so effectiveColumns acts as the number of
                    // cells per column. The global index is colIndex * effectiveColumns +
                    // rowIndex, which fills items down each column before moving right.
                    items.chunked(effectiveColumns).forEachIndexed { colIndex, column ->
                        Column(verticalArrangement = Arrangement.spacedBy(verticalSpacing)) {
                            column.forEachIndexed { rowIndex, item ->
                                Box(modifier = Modifier.weight(1f, fill = true)) {
                                    itemContent(colIndex * effectiveColumns + rowIndex, item)
                                }
                            }
                            // Pads a short last column with weighted empty boxes, so its cells
                            // share the height in the same proportions as a full column.
                            repeat(effectiveColumns - column.size) {
                                Box(modifier = Modifier.weight(1f, fill = true))
                            }
                        }
                    }
                }
            }
        }

        // These metrics are recomputed from scrollState on every recomposition, so the indicator
        // follows each scroll change.
        if (showScrollIndicator) {
            val viewportExtent = scrollState.viewportSize.toFloat()
            // Total content length is the viewport plus the scrollable range. For example, an
            // 800px viewport with maxValue 1200 gives 2000.
            val contentExtent = viewportExtent + scrollState.maxValue
            // Falls back to 0 when nothing can scroll, which avoids dividing by zero.
            val scrollRatio = if (scrollState.maxValue > 0) {
                scrollState.value.toFloat() / scrollState.maxValue
            } else 0f
            val maxScroll = scrollState.maxValue
            // scrollByFraction treats ratio as a delta relative to the scroll range and adds it to the
            // current offset, clamped to [0, maxScroll]. For example, ratio 0.1 at value 300 with
            // maxScroll 1200 jumps to 420. maxScroll is the value captured at this composition.
            val metrics = ScrollIndicatorMetrics(
                viewportPx = viewportExtent,
                totalContentPx = contentExtent,
                scrollFraction = scrollRatio,
                scrollByFraction = { ratio ->
                    if (maxScroll <= 0) return@ScrollIndicatorMetrics
                    val delta = (ratio * maxScroll).toInt()
                    val target = (scrollState.value + delta).coerceIn(0, maxScroll)
                    indicatorScope.launch { scrollToTarget(scrollState, target) }
                },
            )
            ScrollIndicator(
                metrics = metrics,
                orientation = orientation,
                thickness = indicatorThickness,
                color = effectiveIndicatorColor,
                shape = indicatorShape ?: RectangleShape,
                padding = indicatorPadding,
                position = indicatorPosition ?: ScrollIndicatorPosition.Start,
                autoHide = autoHideIndicator,
                draggable = draggableIndicator,
                activitySignal = scrollState.value,
            )
        }
    }
}

/**
 * Fixed returns its count unchanged. Adaptive fits as many minSize tracks with [spacing] between
 * them as the span holds, floor((span + spacing) / (minSize + spacing)), and never returns less
 * than 1. For example, 90dp / 100dp = 0.9 truncates to 0, which is then raised to 1.
 */
private fun resolveColumnCount(columns: GridColumns, crossAxis: Dp, spacing: Dp): Int = when (columns) {
    is GridColumns.Fixed -> columns.count
    is GridColumns.Adaptive -> ((crossAxis + spacing) / (columns.minSize + spacing)).toInt().coerceAtLeast(1)
}
