/*
 * Chooses forced light, forced dark, or following the system setting.
 */
package framework.cortena.ui.theme

public enum class ThemeMode {
    Light,
    Dark,
    Auto,
}
