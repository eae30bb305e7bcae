/*
 * The slider's track height and handle width for each size token.
 */
package framework.cortena.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import framework.cortena.ui.size.SizeToken

/** The height of a slider's track. */
val SizeToken.sliderTrackHeight: Dp
    get() = when (this) {
        SizeToken.Medium -> 20.dp
    }

/** The width of a slider's handle. */
val SizeToken.sliderIndicatorWidth: Dp
    get() = when (this) {
        SizeToken.Medium -> 40.dp
    }
