/*
 * A rectangle whose two short ends are half-circles: the corner radius is half the shorter side.
 */
package framework.cortena.ui.shape

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * A [Shape] with fully rounded ends, as used by slider tracks and scroll indicators.
 */
class CapsuleShape : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val radius: Float = size.minDimension / 2f
        return Outline.Rounded(RoundRect(size.toRect(), CornerRadius(radius)))
    }
}
