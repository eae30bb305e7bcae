/*
 * Names the size steps components are drawn at; the dimensions of each step live in
 * framework.cortena.ui.theme.
 */
package framework.cortena.ui.size

/**
 * The size a component is drawn at.
 */
enum class SizeToken {
    Medium,
}
