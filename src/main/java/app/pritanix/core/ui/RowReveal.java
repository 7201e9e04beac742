package app.pritanix.core.ui;

/**
 * Which edge of a swipeable row reveals its action as the surface slides. [NONE] turns the
 * gesture off.
 */
public enum RowReveal {
    NONE,
    LEADING,
    TRAILING,
}
