/*
 * Jumps a ScrollState to a pixel offset without animation and suspends until the jump is done;
 * scrollTo clamps the target to 0..maxValue.
 */
package framework.cortena.ui.layout

import androidx.compose.foundation.ScrollState

/**
 * The coroutine body launched from `GridView` that scrolls the given [scrollState] to [target].
 *
 * @param scrollState The [ScrollState] backing the scrollable content.
 * @param target Pixel scroll position to scroll to.
 */
internal suspend fun scrollToTarget(
    scrollState: ScrollState,
    target: Int,
) {
    scrollState.scrollTo(target)
}
