/*
 * SafeArea: content sits inside the given paddings.
 */
package framework.cortena.ui.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertLeftPositionInRootIsEqualTo
import androidx.compose.ui.test.assertTopPositionInRootIsEqualTo
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.unit.dp
import framework.cortena.ui.theme.Theme
import org.junit.Test

/**
 * Opts in to the experimental Compose test APIs that run this test.
 */
@OptIn(ExperimentalTestApi::class)
class SafeAreaTest {
    @Test
    fun contentIsOffsetByThePaddings() = runComposeUiTest {
        setContent {
            Theme {
                // The horizontal and vertical paddings differ, so a swap of the two axes would
                // show up as a box at 8dp left and 12dp top.
                SafeArea(horizontalPadding = 12.dp, verticalPadding = 8.dp) {
                    Box(Modifier.testTag("content").size(10.dp))
                }
            }
        }
        // Root coordinates are used, so the expected left 12dp and top 8dp equal the paddings
        // alone; only the start edges are checked.
        onNodeWithTag("content").assertLeftPositionInRootIsEqualTo(12.dp).assertTopPositionInRootIsEqualTo(8.dp)
    }
}
