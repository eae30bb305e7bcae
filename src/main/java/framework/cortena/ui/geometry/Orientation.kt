/*
 * The axis a layout scrolls or lays its tracks along.
 */
package framework.cortena.ui.geometry

/**
 * The main axis of a layout.
 */
enum class Orientation {
    Vertical,
    Horizontal,
}
