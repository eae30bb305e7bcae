/*
 * Animates a value toward the last target it was given with a damped spring, and a press
 * progress toward 1 while pressed and back to 0 on release. Everything it exposes is backed by
 * snapshot state, so draw and layer blocks that read it redraw on every frame of the animation.
 * While the value moves, the shown shape stretches along x by the value's speed and narrows along
 * y, and both scales return to 1 at rest.
 */
package framework.cortena.ui.interaction

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A spring-driven value inside [valueRange], with a press state.
 *
 * [stiffness] is a factor on [Spring.StiffnessMedium], so 1f with a [dampingRatio] of 1.3f settles
 * in about 250ms. [visibilityThreshold] is in the value's own units. The drag callbacks are taken
 * as given; the owner reports drags and drives [press] and [release] itself.
 */
class DampedAnimation(
    private val animationScope: CoroutineScope,
    initialValue: Float,
    private val valueRange: ClosedFloatingPointRange<Float>,
    visibilityThreshold: Float,
    stiffness: Float,
    dampingRatio: Float,
    @Suppress("UNUSED_PARAMETER") onDragStarted: (position: Offset) -> Unit,
    @Suppress("UNUSED_PARAMETER") onDragStopped: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onDrag: DampedAnimation.(size: IntSize, dragAmount: Offset) -> Unit,
) {
    private val animationSpec: AnimationSpec<Float> =
        spring(dampingRatio, Spring.StiffnessMedium * stiffness, visibilityThreshold)
    private val valueAnimatable: Animatable<Float, *> = Animatable(initialValue, visibilityThreshold)
    private val pressAnimatable: Animatable<Float, *> = Animatable(0f)
    private var valueVelocity: Float by mutableFloatStateOf(0f)

    /** The value last given to [updateValue], at first the initial value. */
    var targetValue: Float by mutableFloatStateOf(initialValue)
        private set

    /** Where the shown value lies in the range: 0 at its start, 1 at its end. */
    val progress: Float
        get() = (valueAnimatable.value - valueRange.start) / (valueRange.endInclusive - valueRange.start)

    /** 1 while pressed, 0 when released, animated in between. */
    val pressProgress: Float
        get() = pressAnimatable.value

    /** The stretch along x: 1 at rest, up to 1.2 while the value moves fast. */
    val scaleX: Float
        get() = 1f + (abs(valueVelocity) / (valueRange.endInclusive - valueRange.start) * 0.04f).coerceAtMost(0.2f)

    /** The matching narrowing along y, so the area stays about the same. */
    val scaleY: Float
        get() = 1f / scaleX

    /** Sets [targetValue] to [value] and animates the shown value there. */
    fun updateValue(value: Float) {
        targetValue = value
        animationScope.launch {
            valueAnimatable.animateTo(value, animationSpec) { valueVelocity = velocity }
            valueVelocity = 0f
        }
    }

    /** Animates [pressProgress] to 1. */
    fun press() {
        animationScope.launch { pressAnimatable.animateTo(1f, animationSpec) }
    }

    /** Animates [pressProgress] back to 0. */
    fun release() {
        animationScope.launch { pressAnimatable.animateTo(0f, animationSpec) }
    }
}
