/*
 * Theme: the resolved mode picks the palette components read, and a null mode throws.
 */
package framework.cortena.ui.theme

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.v2.runComposeUiTest
import framework.cortena.ui.color.Palette
import framework.cortena.ui.color.darkPalette
import framework.cortena.ui.color.lightPalette
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class ThemeTest {
    @Test
    fun modeSelectsThePaletteComponentsRead() = runComposeUiTest {
        // Both start as null, so an assertion fails if a content lambda never runs.
        var dark: Palette? = null
        var light: Palette? = null
        setContent {
            // Each capture reads LocalColors inside its own Theme, so it sees the palette that
            // Theme provides.
            Theme(themeMode = ThemeMode.Dark) { dark = LocalColors.current }
            Theme(themeMode = ThemeMode.Light) { light = LocalColors.current }
        }
        assertEquals(darkPalette, dark)
        assertEquals(lightPalette, light)
    }

    /**
     * Passes only if Kotlin's exception for a when expression with no matching branch escapes.
     */
    @Test(expected = NoWhenBranchMatchedException::class)
    fun nullModeThrows() = runComposeUiTest {
        // The content is empty, so only the null mode is under test.
        setContent { Theme(themeMode = null) {} }
    }
}
