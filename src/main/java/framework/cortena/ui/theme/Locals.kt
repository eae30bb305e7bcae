/*
 * The composition locals Theme provides. The lowercase names hold exactly what Theme was given;
 * components read the capitalised names, which see the same provided values, with the defaults in
 * place of null. Outside a Theme the light palette and the defaults apply.
 */
package framework.cortena.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import framework.cortena.ui.color.ColorToken
import framework.cortena.ui.color.Palette
import framework.cortena.ui.color.lightPalette
import framework.cortena.ui.size.SizeToken
import framework.cortena.ui.spacing.Spacing
import framework.cortena.ui.typography.Typography
import framework.cortena.ui.typography.defaultTypography

/** Whether the resolved theme mode is dark. */
val localIsDark: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/** The palette Theme resolved. */
val localColors: ProvidableCompositionLocal<Palette> = staticCompositionLocalOf { lightPalette }

/** The typography Theme was given, null when it was given none. */
val localTypography: ProvidableCompositionLocal<Typography?> = staticCompositionLocalOf { defaultTypography }

/** The font family Theme resolved. */
val localFontFamily: ProvidableCompositionLocal<FontFamily> = staticCompositionLocalOf { FontFamily.Default }

/** The spacing scale Theme provides. */
val localSpacing: ProvidableCompositionLocal<Spacing> = staticCompositionLocalOf { Spacing }

/** The size token Theme was given, null when it was given none. */
val localSizeToken: ProvidableCompositionLocal<SizeToken?> = staticCompositionLocalOf { SizeToken.Medium }

/** The palette, as components read it. */
@JvmField
val LocalColors: ProvidableCompositionLocal<Palette> = localColors

/** The spacing scale, as components read it. */
@JvmField
val LocalSpacing: ProvidableCompositionLocal<Spacing> = localSpacing

/**
 * Reads [localSizeToken] for components, with [SizeToken.Medium] in place of null.
 */
object LocalSizeToken {
    val current: SizeToken
        @Composable @ReadOnlyComposable
        get() = localSizeToken.current ?: SizeToken.Medium
}

/**
 * The token's dark colour inside a dark theme, its light colour otherwise.
 */
@Composable
@ReadOnlyComposable
fun ColorToken.value(): Color = Color(if (localIsDark.current) dark else light)
