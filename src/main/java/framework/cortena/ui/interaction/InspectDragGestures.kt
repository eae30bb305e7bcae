/*
 * Reports every pointer gesture as a drag from the moment the pointer goes down, with no touch
 * slop, so a plain tap is a drag that starts and ends in place.
 */
package framework.cortena.ui.interaction

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.positionChange
import kotlinx.coroutines.CancellationException

/**
 * Calls [onDragStart] with the down change as soon as a pointer goes down, [onDrag] with the
 * change and its movement on each move, [onDragEnd] when the pointer lifts, and [onDragCancel]
 * when the gesture is cancelled or another handler consumes it. Suspends for as long as the
 * pointer input runs.
 */
suspend fun PointerInputScope.inspectDragGestures(
    onDragStart: (down: PointerInputChange) -> Unit = {},
    onDragEnd: (change: PointerInputChange) -> Unit = {},
    onDragCancel: () -> Unit = {},
    onDrag: (change: PointerInputChange, dragAmount: Offset) -> Unit,
) {
    awaitEachGesture {
        val down: PointerInputChange = awaitFirstDown()
        onDragStart(down)
        try {
            while (true) {
                val change: PointerInputChange =
                    awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                if (change.isConsumed) break
                if (change.changedToUp()) {
                    onDragEnd(change)
                    return@awaitEachGesture
                }
                val dragAmount: Offset = change.positionChange()
                if (dragAmount != Offset.Zero) {
                    change.consume()
                    onDrag(change, dragAmount)
                }
            }
            onDragCancel()
        } catch (e: CancellationException) {
            onDragCancel()
            throw e
        }
    }
}
