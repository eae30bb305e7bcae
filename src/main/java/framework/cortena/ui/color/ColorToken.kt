/*
 * Names fixed colours that have one ARGB value for light mode and one for dark mode; the theme
 * picks between them (see framework.cortena.ui.theme.value).
 */
package framework.cortena.ui.color

/**
 * A named colour with a [light] and a [dark] ARGB value.
 */
enum class ColorToken(val light: Long, val dark: Long) {
    Gray500(light = 0xFF7F8389, dark = 0xFF8E9299),
    Gray900(light = 0xFF16181C, dark = 0xFF000000),
}
