/*
 * Wraps content in a top-start aligned Box that first insets by the system safe-drawing area and
 * then adds the caller's horizontal and vertical padding.
 */
package framework.cortena.ui.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import framework.cortena.ui.theme.LocalSpacing

/**
 * A [Box] that pads its content away from system bars so it clears status bars, notches, camera cutouts,
 * and navigation bars.
 *
 * Uses `safeDrawingPadding` for the system insets.
 *
 * Horizontal padding (16.dp by default) provides readable gutters on all screen sizes.
 *
 * @param modifier Optional modifier applied to the container.
 * @param horizontalPadding Padding on the sides. Default 16dp provides readable gutters.
 * @param verticalPadding Padding on the top and bottom. Default 0dp.
 * @param content Content to position within the safe area.
 */
@Composable
fun SafeArea(
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = LocalSpacing.current.run { 16.dp },
    verticalPadding: Dp = LocalSpacing.current.run { 0.dp },
    content: @Composable () -> Unit,
) {
    // Modifier order matters: the caller's modifier is outermost, the safe-drawing insets come
    // next and the extra padding is innermost, so a 24dp status bar plus 8dp verticalPadding puts
    // content 32dp below the top edge.
    Box(
        modifier =
            modifier
                .safeDrawingPadding()
                .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        contentAlignment = Alignment.TopStart,
    ) {
        // Content runs once inside the padded area; several children overlap, as in any Box, and
        // start at the top-start corner, which is top-right in right-to-left layouts.
        content()
    }
}
