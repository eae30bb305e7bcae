/*
 * LazyGridView: it lays out its items, dragging its scroll indicator scrolls the grid, and the
 * thumb is the viewport's share of the content estimated from the visible rows.
 */
package framework.cortena.ui.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PixelMap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.unit.dp
import framework.cortena.ui.theme.Theme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class LazyGridViewTest {
    @Test
    fun laysOutItemsAndDraggingTheIndicatorScrolls() = runComposeUiTest {
        val state = LazyGridState()
        setContent {
            Theme {
                LazyGridView(GridColumns.Fixed(4), Modifier.testTag("grid").size(300.dp, 200.dp), state = state) {
                    items(100) { index: Int -> Box(Modifier.testTag("$index").height(50.dp)) }
                }
            }
        }
        onNodeWithTag("0").assertIsDisplayed()
        onNodeWithTag("3").assertIsDisplayed()
        assertEquals(0, state.firstVisibleItemIndex)
        // The indicator is 3dp thick, 2dp in from the end edge, starting at the top.
        onNodeWithTag("grid").performTouchInput {
            val x: Float = width - 3.5.dp.toPx()
            down(Offset(x, 10.dp.toPx()))
            repeat(5) { moveBy(Offset(0f, 10.dp.toPx())) }
            up()
        }
        waitForIdle()
        assertTrue(state.firstVisibleItemIndex > 0)
    }

    @Test
    fun thumbLengthIsTheViewportsShareOfTheRows() = runComposeUiTest {
        // Three 100dp rows of four 120dp wide cells show in 300dp; 40 items make 10 rows, 1000dp.
        setContent {
            Theme {
                LazyGridView(
                    GridColumns.Fixed(4), Modifier.testTag("grid").size(480.dp, 300.dp),
                    indicatorColor = Color.Red, autoHideIndicator = false,
                ) {
                    items(40) { Box(Modifier.height(100.dp)) }
                }
            }
        }
        val pixels: PixelMap = onNodeWithTag("grid").captureToImage().toPixelMap()
        val x: Int = with(density) { (480.dp - 3.5.dp).roundToPx() }
        val thumb: Int = (0 until pixels.height).count { y: Int -> pixels[x, y].red > 0.5f && pixels[x, y].green < 0.5f }
        assertEquals(with(density) { (300.dp * 300 / 1000).toPx() }, thumb.toFloat(), 2f)
    }
}
