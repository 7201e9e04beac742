package app.pritanix.feature.canvas;

/**
 * What the wheel is currently colouring.
 */
public enum ColourTarget { INK, TEXT, BOX, BORDER }
