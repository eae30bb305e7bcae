/*
 * Turns press progress and a drag offset into layer transforms: pressing grows both scales by up
 * to 4dp relative to height, dragging translates the layer along a curve capped by the smaller
 * side, and dragging along an axis stretches that axis.
 */
package framework.cortena.ui.interaction

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastCoerceAtMost
import androidx.compose.ui.util.lerp
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tanh

internal fun GraphicsLayerScope.applyInteractiveAnimation(
    pressProgress: Float,
    offset: Offset,
    baseTranslationX: Float = 0f,
    baseTranslationY: Float = 0f,
    scaleXMultiplier: Float = 1f,
    scaleYMultiplier: Float = 1f,
) {
    val maxDragDistance = size.minDimension
    // This is the slope of the tanh curve near zero, so a small drag moves about 5% of its offset:
    // 100px on a large element shifts it roughly 5px.
    val initialDerivative = 0.05f
    val pressScale = lerp(
        1f,
        1f + 4.dp.toPx() / size.height,
        pressProgress,
    )
    // Rubber-band the drag offset so the translation saturates at maxDragDistance
    translationX = baseTranslationX + maxDragDistance *
        tanh(initialDerivative * offset.x / maxDragDistance)
    translationY = baseTranslationY + maxDragDistance *
        tanh(initialDerivative * offset.y / maxDragDistance)

    val maxDragScale = 4.dp.toPx() / size.height
    val angle = atan2(offset.y, offset.x)
    val offsetXFactor = abs(cos(angle) * offset.x / size.maxDimension)
    // The ratio, capped at 1, damps horizontal stretch on tall elements; scaleY mirrors this with
    // height over width.
    scaleX = (pressScale + maxDragScale * offsetXFactor * (size.width / size.height).fastCoerceAtMost(1f)) * scaleXMultiplier
    val offsetYFactor = abs(sin(angle) * offset.y / size.maxDimension)
    scaleY = (pressScale + maxDragScale * offsetYFactor * (size.height / size.width).fastCoerceAtMost(1f)) * scaleYMultiplier
}
