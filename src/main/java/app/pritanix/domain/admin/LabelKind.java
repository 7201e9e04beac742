/*
 * Nine constants naming what sort of thing a label stands for.
 */
package app.pritanix.domain.admin;

public enum LabelKind {
    DAY,
    WEEKDAY,
    TOOL,
    BRUSH,
    FONT,
    EDGE,
    METRIC,
    EVENT,
    PLAIN,
}
