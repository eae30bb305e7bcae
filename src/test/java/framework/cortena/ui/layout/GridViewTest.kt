/*
 * GridView: rows of the track count with each item's own index, scroll callbacks, and the rules
 * they rest on: indicator drags, column counts, the horizontal fill order and the bounce back from
 * a pull.
 */
package framework.cortena.ui.layout

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import framework.cortena.ui.geometry.Orientation
import framework.cortena.ui.theme.Theme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Each test composes grids inside Theme, tags their cells and compares the cells' bounds in the
 * root, in dp.
 */
@OptIn(ExperimentalTestApi::class)
class GridViewTest {
    /**
     * Unclipped bounds give a cell's position even where the grid's edges clip part of it.
     */
    private fun ComposeUiTest.cell(tag: String): DpRect = onNodeWithTag(tag).getUnclippedBoundsInRoot()

    /** The tops of the cells tagged [prefix]0 until [prefix][count]. */
    private fun ComposeUiTest.tops(prefix: String, count: Int): List<Dp> = (0 until count).map { cell("$prefix$it").top }

    @Test
    fun fixedColumnsMakeRowsWithEachItemsOwnIndex() = runComposeUiTest {
        // Seven items in three columns make rows of three, three and one.
        val items: List<String> = listOf("a", "b", "c", "d", "e", "f", "g")
        setContent {
            Theme {
                // The outer box is tagged by index and the inner one by item, so matching tops
                // show that each item arrives with its own index.
                GridView(items, GridColumns.Fixed(3), Modifier.width(300.dp)) { index: Int, item: String ->
                    Box(Modifier.testTag("$index").size(20.dp)) { Box(Modifier.testTag(item)) }
                }
            }
        }
        val tops: List<Dp> = tops("", 7)
        // Items 0 to 2 share the first row's top, items 3 to 5 the second's, and item 6 sits alone
        // on a third row.
        assertEquals(List(3) { tops[0] } + List(3) { tops[3] } + tops[6], tops)
        assertTrue(tops[0] < tops[3] && tops[3] < tops[6])
        items.forEachIndexed { index: Int, item: String -> assertEquals(cell("$index").top, cell(item).top) }
    }

    @Test
    fun swipeToTheEndFiresTheLatestOnScrolledAndOnReachedBottom() = runComposeUiTest {
        // Each call is recorded with the generation whose callback made it, so the test can tell
        // older callbacks from newer ones.
        val scrolled: MutableList<Pair<Int, Int>> = mutableListOf()
        var generation: Int by mutableStateOf(0)
        var reachedBottomIn = -1
        setContent {
            // The caller recomposes with new callbacks before the swipe; those are the ones called.
            val current: Int = generation
            Theme {
                GridView(
                    items = List(12) { it },
                    columns = GridColumns.Fixed(3),
                    modifier = Modifier.testTag("grid").size(300.dp, 100.dp),
                    onScrolled = { position: Int, _: Int -> scrolled += current to position },
                    onReachedBottom = { reachedBottomIn = current },
                ) { _: Int, _: Int -> Box(Modifier.height(40.dp)) }
            }
        }
        // Setting the generation recomposes the grid with callbacks that record 1, before any
        // scrolling happens.
        generation = 1
        // Four rows of 40dp make 160dp of content in a 100dp box, and two swipes up are enough to
        // reach the bottom.
        repeat(2) { onNodeWithTag("grid").performTouchInput { swipeUp() } }
        waitForIdle()
        assertEquals(1, scrolled.last().first)
        assertTrue(scrolled.last().second > 0)
        // onReachedBottom fired from the recomposed callback, not the first one.
        assertEquals(1, reachedBottomIn)
    }

    @Test
    fun draggingTheIndicatorScrollsByTheDraggedShareOfItsTrack() = runComposeUiTest {
        // Created outside the composition so the test can read the scroll position in pixels after
        // the drag.
        val scrollState = ScrollState(0)
        setContent {
            Theme {
                GridView(List(30) { it }, GridColumns.Fixed(3), Modifier.testTag("grid").size(300.dp, 100.dp), scrollState = scrollState) { _: Int, _: Int ->
                    Box(Modifier.height(40.dp))
                }
            }
        }
        // 400dp of content in 100dp: a 48dp thumb, 2dp in from the end edge, on a 52dp track.
        var expected = 0f
        onNodeWithTag("grid").performTouchInput {
            // Presses close to the right edge and near the top, on the thumb, which sits at the
            // start of its track while the grid is unscrolled.
            down(Offset(width - 3.5.dp.toPx(), 10.dp.toPx()))
            // Ten moves of 3dp drag the thumb 30dp down.
            repeat(10) { moveBy(Offset(0f, 3.dp.toPx())) }
            up()
            // The touch slop is not counted as drag, so the scroll covers (30dp less the slop)
            // over 52dp of the 300dp range, which is 400dp of content less the 100dp viewport; it
            // is worked out here because the density and viewConfiguration are only in scope
            // inside this block.
            expected = (30.dp.toPx() - viewConfiguration.touchSlop) / 52.dp.toPx() * 300.dp.toPx()
        }
        waitForIdle()
        // A 10px tolerance takes up rounding in the thumb and track sizes.
        assertEquals(expected, scrollState.value.toFloat(), 10f)
    }

    @Test
    fun columnCountsFollowTheirRules() = runComposeUiTest {
        // A count of zero and a zero minimum width are both rejected as soon as they are built.
        assertThrows(IllegalArgumentException::class.java) { GridColumns.Fixed(0) }
        assertThrows(IllegalArgumentException::class.java) { GridColumns.Adaptive(0.dp) }
        setContent {
            Theme {
                Column {
                    // 350dp over a 100dp minimum gives 3 tracks; 90dp gives less than 1, raised to 1.
                    for ((prefix: String, width: Dp) in listOf("wide" to 350.dp, "narrow" to 90.dp)) {
                        // The same four items go into both a wide and a narrow grid, so the two
                        // layouts can be compared.
                        GridView(List(4) { it }, GridColumns.Adaptive(100.dp), Modifier.width(width)) { index: Int, _: Int ->
                            Box(Modifier.testTag("$prefix$index").size(10.dp))
                        }
                    }
                }
            }
        }
        val wide: List<Dp> = tops("wide", 4)
        // At 350dp the first three items share a row, and the fourth wraps to the next.
        assertEquals(listOf(wide[0], wide[0], wide[0]), wide.take(3))
        assertTrue(wide[3] > wide[0])
        val narrow: List<Dp> = tops("narrow", 4)
        // At 90dp there is one column: the tops already sorted with no repeats means every item
        // lies below the one before it.
        assertEquals(narrow.sorted().distinct(), narrow)
    }

    @Test
    fun horizontalOrientationFillsColumns() = runComposeUiTest {
        setContent {
            Theme {
                // With Horizontal orientation and two fixed tracks, the tracks are rows, and items
                // fill the first column from top to bottom before starting the next.
                GridView(
                    items = List(5) { it },
                    columns = GridColumns.Fixed(2),
                    modifier = Modifier.size(300.dp, 100.dp),
                    orientation = Orientation.Horizontal,
                ) { index: Int, _: Int -> Box(Modifier.testTag("$index").size(20.dp)) }
            }
        }
        assertEquals(cell("0").left, cell("1").left)
        assertTrue(cell("1").top > cell("0").top)
        assertTrue(cell("2").left > cell("0").left)
        // Item 2 opens the second column, on the same top as item 0.
        assertEquals(cell("0").top, cell("2").top)
    }

    @Test
    fun pullPastTheTopSpringsBackToZero() = runComposeUiTest {
        setContent {
            Theme {
                // Four rows of 40dp make 160dp of content in a 100dp box, so the grid starts at
                // the top with room to scroll down.
                GridView(List(12) { it }, GridColumns.Fixed(3), Modifier.testTag("grid").size(300.dp, 100.dp)) { index: Int, _: Int ->
                    Box(Modifier.testTag("$index").height(40.dp))
                }
            }
        }
        // The first cell's top at rest, before any pull.
        val top: Dp = cell("0").top
        onNodeWithTag("grid").performTouchInput {
            down(center)
            // Ten downward moves of 20px, with the pointer still down, pull past the top edge,
            // where nothing is left to scroll.
            repeat(10) { moveBy(Offset(0f, 20f)) }
        }
        // While the pointer is held down, the pull moves the content down.
        assertTrue(cell("0").top > top)
        // Lifting the pointer ends the gesture, and the overscroll offset springs back to 0.
        onNodeWithTag("grid").performTouchInput { up() }
        waitForIdle()
        // Once the spring has settled, the first cell is back exactly where it started.
        assertEquals(top, cell("0").top)
    }
}
