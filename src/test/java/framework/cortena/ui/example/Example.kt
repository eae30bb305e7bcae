/*
 * The library's example: one window with a stepped Slider, a GridView and a LazyGridView inside
 * Theme and SafeArea. Run it with the command in README.md.
 */
package framework.cortena.ui.example

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import framework.cortena.ui.components.Slider
import framework.cortena.ui.layout.GridColumns
import framework.cortena.ui.layout.GridView
import framework.cortena.ui.layout.LazyGridView
import framework.cortena.ui.layout.SafeArea
import framework.cortena.ui.theme.Theme

/**
 * The application keeps running until the window's close request calls exitApplication.
 */
fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "Cortena UI") {
        Theme {
            SafeArea(verticalPadding = 16.dp) {
                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Remembered inside the Column, so the text above and the slider read the same
                    // state, and each reported value recomposes both.
                    var value: Float by remember { mutableFloatStateOf(40f) }
                    // toInt drops the fraction, though the nine steps already keep the value on
                    // whole tens.
                    BasicText("Slider: ${value.toInt()}")
                    // Nine steps split 0..100 into ten intervals, so the slider snaps to multiples
                    // of 10, starting from 40.
                    Slider(value = { value }, onValueChange = { value = it }, valueRange = 0f..100f, steps = 9)
                    // 48 items in six fixed columns make eight rows, shown in a box 160dp high.
                    GridView(
                        items = (1..48).toList(),
                        columns = GridColumns.Fixed(6),
                        modifier = Modifier.height(160.dp),
                    ) { _: Int, item: Int -> BasicText("Item $item", Modifier.padding(8.dp)) }
                    // Adaptive(96.dp) fits as many tracks as the window width allows with each at
                    // least 96dp, and always at least one.
                    LazyGridView(columns = GridColumns.Adaptive(96.dp), modifier = Modifier.height(160.dp)) {
                        items((1..200).toList()) { item: Int -> BasicText("Lazy $item", Modifier.padding(8.dp)) }
                    }
                }
            }
        }
    }
}
