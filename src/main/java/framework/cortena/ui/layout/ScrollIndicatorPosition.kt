/*
 * Lists the two edges where a scroll indicator can sit.
 */
package framework.cortena.ui.layout

/**
 * Where the scroll indicator is placed: at the [Start] or at the [End].
 */
enum class ScrollIndicatorPosition {
    Start,
    End,
}
