/*
 * The animation specs that Theme hands to its content. localMotion holds what Theme was given,
 * which may be null; LocalMotion reads the same value and falls back to defaultMotion.
 */
package framework.cortena.ui.motion

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The theme's animation specs.
 *
 * @property smooth The spring for settling motion such as overscroll bounce.
 * @property medium A tween duration in milliseconds.
 * @property standardEasing The easing for tweens.
 */
data class Motion(
    val smooth: SpringSpec<Float>,
    val medium: Int,
    val standardEasing: Easing,
)

/** The motion Theme uses when none is given. */
val defaultMotion: Motion = Motion(
    smooth = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow),
    medium = 300,
    standardEasing = FastOutSlowInEasing,
)

/** The motion Theme provides, null when Theme was given none. */
val localMotion: ProvidableCompositionLocal<Motion?> = staticCompositionLocalOf { defaultMotion }

/**
 * Reads [localMotion] for components, with [defaultMotion] in place of null.
 */
object LocalMotion {
    val current: Motion
        @Composable @ReadOnlyComposable
        get() = localMotion.current ?: defaultMotion
}
