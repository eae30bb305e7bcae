/*
 * Picks a highlight tint by moving the source color partway toward black or white.
 */
package framework.cortena.ui.interaction

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.lerp
import framework.cortena.ui.color.ColorToken

internal fun interactiveHighlightColor(sourceColor: Color): Color {
    if (!sourceColor.isSpecified) return Color(ColorToken.Gray500.light)

    val whiteMix = 0.36f
    val blackMix = 0.18f
    // Colors above 0.78 luminance move 18% toward black, since white would barely change them; all
    // others move 36% toward white.
    val isVeryLight = sourceColor.luminance() > 0.78f
    return lerp(
        sourceColor,
        if (isVeryLight) Color.Black else Color.White,
        if (isVeryLight) blackMix else whiteMix,
    )
}
