/*
 * The spacing scale that Theme hands to its content through LocalSpacing.
 */
package framework.cortena.ui.spacing

/**
 * The theme's spacing scale, provided as a value by Theme.
 */
object Spacing
