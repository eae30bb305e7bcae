/*
 * Describes a component's drop shadow and draws it under a shape, handing on to Compose's
 * Modifier.dropShadow.
 */
package framework.cortena.ui.graphics.shadow

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset

/**
 * A drop shadow: its blur [elevation], its [spotColor] (alpha included) and its [offset].
 */
data class Shadow(
    val elevation: Dp,
    val spotColor: Color,
    val offset: DpOffset,
)

/**
 * Draws [shadow] under [shape], behind the content that follows.
 */
fun Modifier.componentShadow(shadow: Shadow, shape: Shape): Modifier =
    dropShadow(
        shape = shape,
        shadow = androidx.compose.ui.graphics.shadow.Shadow(
            radius = shadow.elevation,
            color = shadow.spotColor,
            offset = shadow.offset,
        ),
    )
