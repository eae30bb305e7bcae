/*
 * Turns each emitted scroll offset into callbacks: the general listener runs first, then the top
 * check, then the bottom check, and all of them read maxValue live from the shared ScrollState.
 */
package framework.cortena.ui.layout

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] used by `GridView` that translates the raw pixel scroll positions it receives
 * into semantic callbacks.
 *
 * On every emitted position it always invokes [onScrolled] (when provided) with the position and
 * `scrollState.maxValue`; when the position is `0` it additionally invokes [onReachedTop], and
 * when the position equals a non-zero `scrollState.maxValue` it invokes [onReachedBottom]. The
 * non-zero guard keeps [onReachedBottom] from firing when the content fits the viewport, where
 * `maxValue` is `0`.
 */
internal class ScrollPositionCollector(
    private val onScrolled: ((Int, Int) -> Unit)?,
    private val scrollState: ScrollState,
    private val onReachedTop: (() -> Unit)?,
    private val onReachedBottom: (() -> Unit)?,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // maxValue is read at emit time, so it reflects the current content size rather than the
        // size when the collector was created.
        onScrolled?.invoke(value, scrollState.maxValue)

        if (value == 0) {
            onReachedTop?.invoke()
        }

        // With maxValue 0 and value 0, only onReachedTop fires; with maxValue 500, value 500 fires
        // onReachedBottom.
        if (value == scrollState.maxValue && scrollState.maxValue > 0) {
            onReachedBottom?.invoke()
        }
    }
}
