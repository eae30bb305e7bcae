/*
 * The text styles that Theme hands to its content.
 */
package framework.cortena.ui.typography

/**
 * The theme's text styles.
 */
class Typography

/** The typography Theme uses when none is given. */
val defaultTypography: Typography = Typography()
