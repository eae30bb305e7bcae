/*
 * Draws a horizontal slider whose track fill, tick marks and handle all follow one
 * DampedAnimation's progress. The slider holds no value of its own: the caller's value lambda is
 * read through snapshotFlow and pushed into the animation, while gestures turn pointer x into a
 * value via valueFromPosition and sliderProgressFromPosition and only report it through
 * onValueChange. The handle therefore moves only after the caller feeds the new value back through
 * value. Fill and ticks use sliderProgressEdge and the handle uses sliderIndicatorStart, so the
 * fill edge and ticks line up with the handle's center. The handle shadow is chosen from the track
 * color's luminance.
 */
package framework.cortena.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import androidx.compose.ui.zIndex

import framework.cortena.ui.color.ColorToken
import framework.cortena.ui.color.Palette
import framework.cortena.ui.graphics.shadow.Shadow
import framework.cortena.ui.graphics.shadow.componentShadow
import framework.cortena.ui.interaction.DampedAnimation
import framework.cortena.ui.interaction.applyInteractiveAnimation
import framework.cortena.ui.interaction.inspectDragGestures
import framework.cortena.ui.shape.CapsuleShape
import framework.cortena.ui.size.SizeToken
import framework.cortena.ui.theme.LocalColors
import framework.cortena.ui.theme.LocalSizeToken
import framework.cortena.ui.theme.sliderIndicatorWidth
import framework.cortena.ui.theme.sliderTrackHeight
import framework.cortena.ui.theme.value

import kotlin.math.max
import kotlin.math.round

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Horizontal slider with a capsule track and a draggable indicator.
 *
 * When [steps] is greater than zero, positions snap to `steps + 1` equal intervals and tick marks
 * are drawn on the track.
 */
@Composable
fun Slider(
    value: () -> Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    steps: Int = 0,
    size: SizeToken = LocalSizeToken.current,
    indicatorColor: Color = Color.Unspecified,
    trackColor: Color = Color.Unspecified,
    progressColor: Color = Color.Unspecified,
) {
    val colors: Palette = LocalColors.current

    val shape: CapsuleShape = CapsuleShape()
    val indicatorWidth: Dp = size.sliderIndicatorWidth
    // The handle is 8dp taller than the track. Both are centered vertically, so with a 20dp track
    // the 28dp handle overhangs by 4dp above and below.
    val indicatorHeight: Dp = size.sliderTrackHeight + 8.dp
    val trackHeight: Dp = size.sliderTrackHeight

    // Apply default colors resolved from theme when not overridden
    val resolvedTrackColor: Color = if (trackColor.isSpecified) trackColor else Color(colors.surfaceVariant)
    val resolvedIndicatorColor: Color = if (indicatorColor.isSpecified) indicatorColor else Color.White
    val resolvedProgressColor: Color = if (progressColor.isSpecified) progressColor else Color(colors.primary)

    // The shadow's size, offset and alpha depend on the resolved track color and on enabled, so a
    // custom trackColor also changes the shadow.
    val indicatorShadow: Shadow = sliderIndicatorShadow(
        trackColor = resolvedTrackColor,
        enabled = enabled,
    )

    BoxWithConstraints(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The width in pixels from the incoming constraints. The drag lambda below converts pixel
        // drags into value deltas with it, and the handle's graphicsLayer positions the handle
        // with it.
        val trackWidth: Int = constraints.maxWidth

        val layoutDirection: LayoutDirection = LocalLayoutDirection.current
        val isLtr: Boolean = layoutDirection == LayoutDirection.Ltr

        val animationScope: CoroutineScope = rememberCoroutineScope()
        // This is keyed only on animationScope, so trackWidth, isLtr, valueRange, onValueChange
        // and the initial value() are captured when it is first created and are not refreshed
        // later. Later value changes reach it only through the LaunchedEffect below. In the
        // trailing lambda, a horizontal drag maps to a proportional value change: with range
        // 0..100 and a 400px track, a 40px drag gives a delta of 10, which is added to targetValue
        // in LTR, subtracted in RTL, and clamped to the range.
        val dampedAnimation: DampedAnimation = remember(animationScope) {
            DampedAnimation(
                animationScope = animationScope,
                initialValue = value(),
                valueRange = valueRange,
                visibilityThreshold = SliderVisibilityThreshold,
                stiffness = 1f,
                dampingRatio = 1.3f,
                onDragStarted = { _: Offset -> },
                onDragStopped = {},
            ) { _: IntSize, dragAmount: Offset ->
                val delta: Float =
                    (valueRange.endInclusive - valueRange.start) * (dragAmount.x / trackWidth.toFloat())
                onValueChange(
                    if (isLtr) {
                        (targetValue + delta).coerceIn(valueRange)
                    } else {
                        (targetValue - delta).coerceIn(valueRange)
                    },
                )
            }
        }

        // snapshotFlow re-reads value() whenever snapshot state it reads changes, and
        // collectLatest drops stale values. updateValue is skipped when the animation already
        // targets that value.
        LaunchedEffect(dampedAnimation) {
            snapshotFlow { value() }.collectLatest { targetValue: Float ->
                if (dampedAnimation.targetValue != targetValue) {
                    dampedAnimation.updateValue(targetValue)
                }
            }
        }

        val gestureModifier: Modifier = if (enabled) {
            // The handler is rebuilt whenever a captured input changes, so its gesture callbacks
            // always use the current onValueChange, range, steps and direction.
            val handler: PointerInputEventHandler = remember(dampedAnimation, onValueChange, value, indicatorWidth, isLtr, steps, valueRange) {
                PointerInputEventHandler {
                    // Positions are absolute, not deltas: the touch-down point immediately sets
                    // the value (tap to seek) and presses the animation. Each move recomputes the
                    // value from the pointer x, so the handle center follows the finger. Both end
                    // and cancel release the press.
                    inspectDragGestures(
                        onDragStart = { down: PointerInputChange ->
                            val targetValue: Float =
                                valueFromPosition(value, indicatorWidth, isLtr, steps, valueRange, down.position.x)
                            dampedAnimation.press()
                            onValueChange(targetValue)
                        },
                        onDragEnd = { _: PointerInputChange -> dampedAnimation.release() },
                        onDragCancel = { dampedAnimation.release() },
                        onDrag = { change: PointerInputChange, _: Offset ->
                            val targetValue: Float =
                                valueFromPosition(value, indicatorWidth, isLtr, steps, valueRange, change.position.x)
                            onValueChange(targetValue)
                        },
                    )
                }
            }
            // These keys restart the pointer input block when the range, layout direction, track
            // width or handler changes; a new handler alone would not restart it.
            Modifier.pointerInput(valueRange, layoutDirection, trackWidth, handler, block = handler)
        } else {
            // When disabled, no pointer input is attached, so touches never call onValueChange or
            // press the animation.
            Modifier
        }

        // The track is clipped to a capsule, drawn at 38% alpha when disabled, and paints its fill
        // and ticks behind an inner box that sets its height.
        Box(
            modifier =
                Modifier
                    .clip(shape)
                    .graphicsLayer { alpha = if (enabled) 1f else 0.38f }
                    .background(resolvedTrackColor)
                    .drawBehind {
                        // Progress is clamped so the fill never extends past either end of the
                        // track.
                        val progress: Float = dampedAnimation.progress.coerceIn(0f, 1f)
                        // The fill ends at the handle's center, not its edge. With a 300px track,
                        // a 40px handle and progress 0.5, the handle starts at 130 and the edge is
                        // 150.
                        val progressEdge: Float =
                            sliderProgressEdge(
                                trackWidth = this.size.width,
                                indicatorWidth = indicatorWidth.toPx(),
                                progress = progress,
                                isLtr = isLtr,
                            ).coerceIn(0f, this.size.width)
                        // In RTL the fill runs from the edge to the right end. With progress 0.25,
                        // the directed progress is 0.75, the start is 195 and the edge is 215, so
                        // the fill is 85px wide.
                        val topLeft: Offset =
                            if (isLtr) {
                                Offset.Zero
                            } else {
                                Offset(progressEdge, 0f)
                            }
                        val progressWidth: Float =
                            if (isLtr) progressEdge else this.size.width - progressEdge

                        drawRect(
                            color = resolvedProgressColor,
                            topLeft = topLeft,
                            size = Size(progressWidth, this.size.height),
                        )

                        // steps + 1 intervals give steps + 2 ticks including both ends. For
                        // example, steps = 3 puts ticks at 0, 0.25, 0.5, 0.75 and 1. They use the
                        // same edge math as the fill, so a snapped value puts the handle center on
                        // a tick.
                        if (steps > 0) {
                            val intervalCount: Int = steps + 1
                            val tickRadius: Float = 4.dp.toPx()
                            for (i in 0..intervalCount) {
                                val tickProgress: Float = i.toFloat() / intervalCount
                                val cx: Float =
                                    sliderProgressEdge(
                                        trackWidth = this.size.width,
                                        indicatorWidth = indicatorWidth.toPx(),
                                        progress = tickProgress,
                                        isLtr = isLtr,
                                    )

                                // A tick at or behind the current progress counts as active,
                                // including the tick exactly at a snapped value.
                                val isTickActive: Boolean =
                                    tickProgress <= progress

                                val tickColor: Color =
                                    if (isTickActive) {
                                        // Active ticks blend each progress channel halfway toward
                                        // white (red 0.2 becomes 0.6). Inactive ticks halve the
                                        // track channels toward black. Alpha is kept in both
                                        // cases.
                                        Color(
                                            red = resolvedProgressColor.red + (1f - resolvedProgressColor.red) * 0.5f,
                                            green = resolvedProgressColor.green + (1f - resolvedProgressColor.green) * 0.5f,
                                            blue = resolvedProgressColor.blue + (1f - resolvedProgressColor.blue) * 0.5f,
                                            alpha = resolvedProgressColor.alpha,
                                        )
                                    } else {
                                        Color(
                                            red = resolvedTrackColor.red * 0.5f,
                                            green = resolvedTrackColor.green * 0.5f,
                                            blue = resolvedTrackColor.blue * 0.5f,
                                            alpha = resolvedTrackColor.alpha,
                                        )
                                    }

                                drawCircle(
                                    color = tickColor,
                                    radius = tickRadius,
                                    center = Offset(cx, this.size.height / 2f),
                                )
                            }
                        }
                    }
                .then(gestureModifier)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Only this inner box gives the track its height; the width comes from fillMaxWidth on
            // the outer box.
            Box(Modifier.height(trackHeight))
        }

        // --- Indicator handle ---
        val indicatorFill: Color =
            if (!enabled) {
                // A disabled handle is darkened only slightly on light tracks (0.96) but halved on
                // dark ones, so a white handle becomes mid-gray on a dark track.
                val isLight: Boolean = resolvedTrackColor.luminance() > 0.5f
                val dimFactor: Float = if (isLight) 0.96f else 0.5f
                Color(
                    red = resolvedIndicatorColor.red * dimFactor,
                    green = resolvedIndicatorColor.green * dimFactor,
                    blue = resolvedIndicatorColor.blue * dimFactor,
                    alpha = resolvedIndicatorColor.alpha,
                )
            } else {
                resolvedIndicatorColor
            }

        // zIndex draws the handle above the track. Both sit at CenterStart, so the handle's
        // horizontal place comes only from the graphicsLayer translation, which does not affect
        // layout.
        Box(
            modifier =
                Modifier
                    .zIndex(1f)
                    .graphicsLayer {
                        val progress: Float = dampedAnimation.progress.coerceIn(0f, 1f)
                        // Here this.size.width is the handle's own width in pixels, while
                        // trackWidth comes from the outer constraints. The result is passed with
                        // the press progress and scales to applyInteractiveAnimation.
                        val sliderTranslation: Float =
                            sliderIndicatorStart(
                                trackWidth = trackWidth.toFloat(),
                                indicatorWidth = this.size.width,
                                progress = progress,
                                isLtr = isLtr,
                            )
                        applyInteractiveAnimation(
                            pressProgress = dampedAnimation.pressProgress,
                            offset = Offset.Zero,
                            baseTranslationX = sliderTranslation,
                            scaleXMultiplier = dampedAnimation.scaleX,
                            scaleYMultiplier = dampedAnimation.scaleY,
                        )
                    }
                .componentShadow(indicatorShadow, shape)
                    .clip(shape)
                    .background(indicatorFill)
                    .size(indicatorWidth, indicatorHeight),
        )
    }
}

/**
 * Here size is the size of the track box the pointer input is attached to. A zero width returns
 * the current value unchanged. With steps = 3 and progress 0.6, 0.6 × 4 = 2.4 rounds to 2, giving
 * 0.5, which is 50 on a 0..100 range. kotlin.math.round breaks ties to even, so 2.5 rounds to 2.
 */
private fun PointerInputScope.valueFromPosition(
    value: () -> Float,
    indicatorWidth: Dp,
    isLtr: Boolean,
    steps: Int,
    valueRange: ClosedFloatingPointRange<Float>,
    x: Float,
): Float {
    if (size.width == 0) return value()

    val positionProgress: Float =
        sliderProgressFromPosition(
            x = x,
            trackWidth = size.width.toFloat(),
            indicatorWidth = indicatorWidth.toPx(),
            isLtr = isLtr,
        )

    if (steps > 0) {
        val intervalCount = steps + 1
        val snappedProgress = round(positionProgress * intervalCount) / intervalCount
        return lerp(valueRange.start, valueRange.endInclusive, snappedProgress)
    }

    return lerp(valueRange.start, valueRange.endInclusive, positionProgress)
}

/**
 * Returns indicator progress in `0f..1f` for a pointer x position.
 *
 * The raw position is mapped from the centered indicator travel range back onto the track
 * progress model. RTL mirrors the final progress.
 */
private fun sliderProgressFromPosition(
    x: Float,
    trackWidth: Float,
    indicatorWidth: Float,
    isLtr: Boolean,
): Float {
    // Progress is measured over the handle-center travel. With a 300px track and a 40px handle,
    // the travel runs from 20 to 280 (260px), so x = 150 gives 0.5 and touches within half a
    // handle of either end clamp to 0 or 1. If the track is not wider than the handle, the result
    // is 0 before mirroring.
    val start: Float = indicatorWidth * 0.5f
    val end: Float = trackWidth - indicatorWidth * 0.5f
    val travel: Float = end - start
    val progress: Float = if (travel > 0f) ((x - start) / travel).coerceIn(0f, 1f) else 0f
    return if (isLtr) progress else 1f - progress
}

private fun sliderIndicatorStart(
    trackWidth: Float,
    indicatorWidth: Float,
    progress: Float,
    isLtr: Boolean,
): Float {
    // The handle's left offset ranges over the track width minus the handle width, floored at 0.
    // In RTL progress 0 puts the handle at the right end.
    val availableWidth: Float = max(0f, trackWidth - indicatorWidth)
    val directedProgress: Float = if (isLtr) progress else 1f - progress
    return availableWidth * directedProgress.coerceIn(0f, 1f)
}

/**
 * In LTR this is the inverse of sliderProgressFromPosition: it returns the handle center for a
 * progress value.
 */
private fun sliderProgressEdge(
    trackWidth: Float,
    indicatorWidth: Float,
    progress: Float,
    isLtr: Boolean,
): Float =
    sliderIndicatorStart(trackWidth, indicatorWidth, progress, isLtr) + indicatorWidth * 0.5f

@Composable
private fun sliderIndicatorShadow(
    trackColor: Color,
    enabled: Boolean,
): Shadow {
    // Light tracks get a larger, lower shadow whose alpha drops from 0.28 to 0.15 when disabled.
    // Dark tracks always use 0.18, whether or not the slider is enabled.
    val isLight: Boolean = trackColor.luminance() > 0.5f
    val alphaLight: Float = if (enabled) 0.28f else 0.15f
    val elevation: Dp = if (isLight) 12.dp else 8.dp
    val offset: DpOffset = DpOffset(0.dp, if (isLight) 3.dp else 2.dp)
    val color: Color = ColorToken.Gray900.value().copy(alpha = if (isLight) alphaLight else 0.18f)
    return Shadow(elevation = elevation, spotColor = color, offset = offset)
}

/**
 * Passed to DampedAnimation as its visibility threshold and shared by every slider, whatever its
 * valueRange.
 */
private const val SliderVisibilityThreshold: Float = 0.01f
