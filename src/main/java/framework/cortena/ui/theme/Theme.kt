/*
 * Decides whether the theme is dark, picks a palette to match and hands it to the content through
 * composition locals, along with the typography, font family, spacing, size and motion values. The
 * mode is resolved first because the default palette depends on it.
 */
package framework.cortena.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.text.font.FontFamily
import framework.cortena.ui.color.Palette
import framework.cortena.ui.color.darkPalette
import framework.cortena.ui.color.lightPalette
import framework.cortena.ui.motion.Motion
import framework.cortena.ui.motion.defaultMotion
import framework.cortena.ui.motion.localMotion
import framework.cortena.ui.size.SizeToken
import framework.cortena.ui.spacing.Spacing
import framework.cortena.ui.typography.Typography
import framework.cortena.ui.typography.defaultTypography

@Composable
public fun Theme(
    themeMode: ThemeMode? = ThemeMode.Auto,
    palette: Palette? = null,
    typography: Typography? = defaultTypography,
    fontFamily: FontFamily? = null,
    sizeToken: SizeToken? = SizeToken.Medium,
    motion: Motion? = defaultMotion,
    content: @Composable () -> Unit,
) {
    // Auto follows the system dark-theme setting.
    val isDark = when (themeMode) {
        ThemeMode.Light -> false
        ThemeMode.Dark -> true
        ThemeMode.Auto -> isSystemInDarkTheme()
        // A null mode throws instead of falling back to Auto.
        null -> throw NoWhenBranchMatchedException()
    }
    // An explicit palette is used whatever the mode; for example, Dark with a null palette gives
    // darkPalette.
    val resolvedPalette = palette ?: when {
        isDark -> darkPalette
        else -> lightPalette
    }
    // Only fontFamily gets a fallback here; a null typography, sizeToken or motion is passed on
    // unchanged.
    CompositionLocalProvider(
        localIsDark provides isDark,
        localColors provides resolvedPalette,
        localTypography provides typography,
        localFontFamily provides (fontFamily ?: FontFamily.Default),
        localSpacing provides Spacing,
        localSizeToken provides sizeToken,
        localMotion provides motion,
        content = content,
    )
}
