package app.pritanix.domain.drawing;

/* What a brush lays down. */
public enum BrushPaint {
    LINE,
    WHOLE_CANVAS,
    NOTHING,
}
