/*
 * Draws a scroll thumb over a scrollable area, sized and placed from the metrics, and optionally
 * lets the user drag it to scroll. The thumb's length is the viewport's share of the content, with
 * a 48dp floor. Its offset is the scroll fraction times the track left over. Two animations share
 * the drag flag: one widens the thumb while it is dragged, and one fades it out after idle time
 * when autoHide is set. Each change of activitySignal makes it visible again.
 */
package framework.cortena.ui.layout.internal

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import framework.cortena.ui.geometry.Orientation
import framework.cortena.ui.layout.ScrollIndicatorPosition
import framework.cortena.ui.motion.LocalMotion
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Idle time after the last activity or drag before the fade-out begins.
 */
private const val IndicatorIdleHideDelayMillis = 1500L
/**
 * Multiplier on thickness while the thumb is being dragged.
 */
private const val IndicatorDragScale = 2f

@Composable
@Suppress("LongParameterList")
internal fun ScrollIndicator(
    metrics: ScrollIndicatorMetrics,
    orientation: Orientation,
    thickness: Dp,
    color: Color,
    shape: Shape,
    padding: Dp,
    position: ScrollIndicatorPosition,
    autoHide: Boolean,
    draggable: Boolean,
    activitySignal: Any,
) {
    // With no overflow nothing is composed, so no effects or gesture handlers start.
    if (!metrics.hasOverflow) return

    val density = LocalDensity.current
    val minIndicatorPx = with(density) { 48.dp.toPx() }
    val viewport = metrics.viewportPx
    val total = metrics.totalContentPx
    // A total of zero falls back to a full-length thumb instead of dividing by zero.
    val lengthFraction =
        if (total > 0f) {
            viewport / total
        } else {
            1f
        }
    // End puts a vertical thumb on the end edge and a horizontal one on the bottom; any other
    // position uses the top-start corner.
    val alignment =
        when (orientation) {
            Orientation.Vertical ->
                if (position == ScrollIndicatorPosition.End) {
                    Alignment.TopEnd
                } else {
                    Alignment.TopStart
                }

            Orientation.Horizontal ->
                if (position == ScrollIndicatorPosition.End) {
                    Alignment.BottomStart
                } else {
                    Alignment.TopStart
                }
        }
    // Example: viewport 800px and total 4000px give a fraction of 0.2, so the thumb is 160px. With
    // a total of 40000px the thumb would be 16px, so it is raised to 48dp (144px at density 3).
    val indicatorSizePx = maxOf(viewport * lengthFraction, minIndicatorPx)
    // The distance the thumb can travel; it is zero when the thumb fills the viewport.
    val trackPx = maxOf(viewport - indicatorSizePx, 0f)
    // Clamping keeps an overscrolled fraction from moving the thumb off the track. Example: 0.5 ×
    // 640px gives 320px.
    val offsetPx = metrics.scrollFraction.coerceIn(0f, 1f) * trackPx

    val motion = LocalMotion.current
    val scope = rememberCoroutineScope()
    var isDragging by remember { mutableStateOf(false) }
    // Lets the fade coroutine read the drag state as it is after its delay.
    val draggingState = rememberUpdatedState(isDragging)
    val scaleAnim = remember { Animatable(1f) }
    // Springs up on drag start and back to 1 on release; damping 0.5 adds a small bounce.
    LaunchedEffect(isDragging) {
        scaleAnim.animateTo(
            if (isDragging) IndicatorDragScale else 1f,
            spring(dampingRatio = 0.5f, stiffness = motion.smooth.stiffness),
        )
    }

    // Starts hidden under autoHide; otherwise it stays opaque and is never animated.
    val alphaAnim = remember { Animatable(if (autoHide) 0f else 1f) }
    if (autoHide) {
        LaunchedEffect(activitySignal, isDragging) {
            // collectLatest cancels a pending delay or fade whenever the signal or drag state
            // changes, which restarts the idle countdown. The snap runs in the composition scope
            // rather than in this collector.
            snapshotFlow { activitySignal to isDragging }
                .collectLatest {
                    scope.launch { alphaAnim.snapTo(1f) }
                    if (!draggingState.value) {
                        delay(IndicatorIdleHideDelayMillis)
                        // Checked again because a drag may have begun during the delay.
                        if (!draggingState.value) {
                            alphaAnim.animateTo(
                                0f,
                                tween(motion.medium, easing = motion.standardEasing),
                            )
                        }
                    }
                }
        }
    }

    val dragModifier =
        if (draggable && trackPx > 0f) {
            // The keys restart gesture detection when orientation or track length change, so
            // onDrag divides by the current trackPx.
            Modifier.pointerInput(orientation, trackPx) {
                detectDragGestures(
                    onDragStart = {
                        isDragging = true
                        scope.launch { alphaAnim.snapTo(1f) }
                    },
                    onDragEnd = { isDragging = false },
                    onDragCancel = { isDragging = false },
                    onDrag = { _, dragAmount ->
                        val deltaPx =
                            if (orientation == Orientation.Vertical) {
                                dragAmount.y
                            } else {
                                dragAmount.x
                            }
                        val fractionDelta = deltaPx / trackPx
                        if (fractionDelta != 0f) {
                            metrics.scrollByFraction(fractionDelta)
                        }
                    },
                )
            }
        } else {
            Modifier
        }

    val baseModifier =
        if (orientation == Orientation.Vertical) {
            // Thickness scales across the axis only. The offset goes through graphicsLayer, so
            // moving the thumb needs no remeasure.
            Modifier
                .padding(padding)
                .width(thickness * scaleAnim.value)
                .height(with(density) { indicatorSizePx.toDp() })
                .graphicsLayer {
                    translationY = offsetPx
                    alpha = alphaAnim.value
                }
        } else {
            Modifier
                .padding(padding)
                .height(thickness * scaleAnim.value)
                .width(with(density) { indicatorSizePx.toDp() })
                .graphicsLayer {
                    translationX = offsetPx
                    alpha = alphaAnim.value
                }
        }

    // Fills the parent so the alignment can pin the thumb to an edge.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = alignment,
    ) {
        // The drag handler is attached last, so only the thumb's own box takes touches.
        Box(
            modifier =
                baseModifier
                    .clip(shape)
                    .background(color, shape)
                    .then(dragModifier),
        )
    }
}
