/*
 * A rubber-band overscroll: a user scroll past an edge pulls the content along with growing
 * resistance, a scroll back first takes up that pull, and on release or at the end of a fling the
 * offset springs back to 0, starting with whatever velocity the scroll could not use. The grids
 * hand the effect to their scrollable and chain overscroll, which shows the offset.
 */
package framework.cortena.ui.layout.internal

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animate
import androidx.compose.foundation.OverscrollEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import framework.cortena.ui.geometry.Orientation
import kotlin.math.abs
import kotlin.math.sign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Share of the first pixel past an edge that moves the content.
 */
private const val RubberBandFactor = 0.5f
/**
 * Pull in pixels at which the resistance has doubled.
 */
private const val RubberBandFalloffPx = 300f

/**
 * An [OverscrollEffect] along [orientation] that springs back with [spring], launched in [scope].
 */
internal class BounceOverscrollEffect(
    private val scope: CoroutineScope,
    private val orientation: Orientation,
    private val spring: AnimationSpec<Float>,
) : OverscrollEffect {
    /** The content's displacement along the axis in pixels, positive toward the end. */
    private var offset: Float by mutableFloatStateOf(0f)
    private var springBack: Job? = null

    /** Moves the content by the current overscroll offset. */
    val overscroll: Modifier = Modifier.graphicsLayer {
        if (orientation == Orientation.Vertical) translationY = offset else translationX = offset
    }

    override val isInProgress: Boolean
        get() = offset != 0f

    override fun applyToScroll(
        delta: Offset,
        source: NestedScrollSource,
        performScroll: (Offset) -> Offset,
    ): Offset {
        val isUserInput: Boolean = source == NestedScrollSource.UserInput
        if (isUserInput) springBack?.cancel()
        val available: Float = delta.onAxis()
        // A scroll against the pull takes it up first, down to 0 at the most.
        var takenUp = 0f
        if (isUserInput && offset != 0f && sign(available) != sign(offset)) {
            val remaining: Float =
                if (offset > 0f) (offset + available).coerceAtLeast(0f) else (offset + available).coerceAtMost(0f)
            takenUp = remaining - offset
            offset = remaining
        }
        val consumed: Offset = performScroll((available - takenUp).toAxisOffset())
        val leftover: Float = available - takenUp - consumed.onAxis()
        if (!isUserInput || leftover == 0f) return takenUp.toAxisOffset() + consumed
        offset += leftover * RubberBandFactor / (1f + abs(offset) / RubberBandFalloffPx)
        return delta
    }

    override suspend fun applyToFling(velocity: Velocity, performFling: suspend (Velocity) -> Velocity) {
        val consumed: Velocity = performFling(velocity)
        val left: Float = if (orientation == Orientation.Vertical) velocity.y - consumed.y else velocity.x - consumed.x
        if (offset == 0f && left == 0f) return
        springBack?.cancel()
        springBack = scope.launch {
            animate(offset, 0f, left, spring) { value: Float, _: Float -> offset = value }
        }
    }

    private fun Offset.onAxis(): Float = if (orientation == Orientation.Vertical) y else x

    private fun Float.toAxisOffset(): Offset =
        if (orientation == Orientation.Vertical) Offset(0f, this) else Offset(this, 0f)
}
