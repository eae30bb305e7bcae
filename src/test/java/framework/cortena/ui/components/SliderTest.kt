/*
 * Slider: a touch reports the value under the pointer and the handle glides to the value fed back;
 * then the rules the mapping rests on.
 */
package framework.cortena.ui.components

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PixelMap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import framework.cortena.ui.theme.Theme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Each test shows a 0..100 slider inside Theme and drives it with injected touches; the test
 * helper below pins the value at 50, so what the slider reports comes from the touch alone and
 * never from a value fed back.
 */
@OptIn(ExperimentalTestApi::class)
class SliderTest {
    /** Shows a 0..100 slider and returns what it reports while [input] runs on it. */
    private fun ComposeUiTest.reported(
        steps: () -> Int = { 0 },
        enabled: Boolean = true,
        direction: LayoutDirection = LayoutDirection.Ltr,
        input: TouchInjectionScope.() -> Unit,
    ): List<Float> {
        // Collects every value passed to onValueChange, in the order the slider reported them.
        val values: MutableList<Float> = mutableListOf()
        setContent {
            // The direction is provided outside Theme so that it reaches the slider without Theme
            // setting it.
            CompositionLocalProvider(LocalLayoutDirection provides direction) {
                Theme {
                    Slider(
                        value = { 50f },
                        onValueChange = { values += it },
                        valueRange = 0f..100f,
                        modifier = Modifier.testTag("slider").width(340.dp),
                        enabled = enabled,
                        steps = steps(),
                    )
                }
            }
        }
        onNodeWithTag("slider").performTouchInput(input)
        // Lets recomposition and any animations started by the input settle before the list is
        // returned.
        waitForIdle()
        return values
    }

    /** The point on the track at [progress] of the handle centre's travel, from the left. */
    private fun TouchInjectionScope.at(progress: Float): Offset {
        // Half of the 40dp handle: the handle centre stops this far from each edge, so its travel
        // is the width less 40dp, 300dp on a 340dp slider; progress 0.25 then gives 20 + 75 = 95dp
        // from the left.
        val half: Float = 20.dp.toPx()
        return Offset(half + (width - 2 * half) * progress, centerY)
    }

    @Test
    fun tapReportsTheValueUnderThePointerAndTheHandleFollowsIt() = runComposeUiTest {
        // Held in state and written by onValueChange, so the slider is fed back the value it
        // reported and the handle moves to it.
        var value: Float by mutableFloatStateOf(50f)
        setContent {
            Theme {
                Slider({ value }, { value = it }, 0f..100f, Modifier.testTag("slider").width(340.dp))
            }
        }
        var pointerX = 0f
        // Records the x the click used, for checking the handle's centre against it afterwards.
        onNodeWithTag("slider").performTouchInput { click(at(0.25f).also { pointerX = it.x }) }
        waitForIdle()
        // A quarter of the handle's travel on a 0..100 range gives 25.
        assertEquals(25f, value, 0.01f)
        // The handle is the white run across the middle of the track.
        val pixels: PixelMap = onNodeWithTag("slider").captureToImage().toPixelMap()
        // The middle pixel row crossed for exact white, taken as the handle's colour and found
        // nowhere else on that row.
        val white: List<Int> = (0 until pixels.width).filter { pixels[it, pixels.height / 2] == Color.White }
        // The handle centre is the midpoint of the first and last white columns and should lie
        // within 2px of where the click landed.
        assertEquals(pointerX, (white.first() + white.last()) / 2f, 2f)
    }

    @Test
    fun stepsSnapToTheNearestIntervalOnceSet() = runComposeUiTest {
        // Held in state so that setting it later recomposes the same slider with the new step
        // count.
        var steps: Int by mutableIntStateOf(0)
        val values: List<Float> = reported(steps = { steps }) { click(at(0.6f)) }
        // Three steps add the points 25, 50 and 75 between 0 and 100, so the second click at 60
        // snaps to its nearest point, 50.
        steps = 3
        onNodeWithTag("slider").performTouchInput { click(at(0.6f)) }
        waitForIdle()
        // Rounding takes up pixel error, so the first click reports 60 while no steps are set,
        // then 50 with steps.
        assertEquals(listOf(60f, 50f), values.map { Math.round(it).toFloat() })
    }

    @Test
    fun rightToLeftMirrorsTheValue() = runComposeUiTest {
        // In right-to-left the range starts at the right edge, so 0.25 from the left is 0.75 of
        // the way along, giving 75.
        val values: List<Float> = reported(direction = LayoutDirection.Rtl) { click(at(0.25f)) }
        assertEquals(75f, values.single(), 0.01f)
    }

    @Test
    fun disabledSliderReportsNothing() = runComposeUiTest {
        val values: List<Float> = reported(enabled = false) { click(at(0.25f)) }
        assertTrue(values.isEmpty())
    }

    @Test
    fun dragKeepsReportingValuesClampedToTheRange() = runComposeUiTest {
        val values: List<Float> = reported {
            // The down alone reports 50, with no slop to get past first.
            down(at(0.5f))
            moveTo(at(0.75f))
            // 100px past the right edge still reports only the end of the range, 100.
            moveTo(Offset(width + 100f, centerY))
            up()
        }
        assertEquals(listOf(50f, 75f, 100f), values.map { Math.round(it).toFloat() })
    }
}
