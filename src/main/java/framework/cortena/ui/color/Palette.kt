/*
 * Holds the theme's role colours as packed ARGB values, which callers wrap with Color(...), and the
 * two palettes Theme picks between.
 */
package framework.cortena.ui.color

/**
 * The colours components read from the theme, each an ARGB value such as `0xFF2563EB`.
 *
 * @property primary The accent, used for a slider's fill.
 * @property surfaceVariant The quiet background of tracks.
 * @property outline Thin marks such as the scroll indicator.
 */
data class Palette(
    val primary: Long,
    val surfaceVariant: Long,
    val outline: Long,
)

/** The palette for light mode. */
val lightPalette: Palette = Palette(
    primary = 0xFF2563EB,
    surfaceVariant = 0xFFE2E5EA,
    outline = 0xFF8A9099,
)

/** The palette for dark mode. */
val darkPalette: Palette = Palette(
    primary = 0xFF5B9BFF,
    surfaceVariant = 0xFF3A3D44,
    outline = 0xFF7D838C,
)
