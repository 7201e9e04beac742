package app.pritanix.domain.drawing;

/* How a stroke end is finished. */
public enum BrushCap {
    ROUND,
    SQUARE,
}
