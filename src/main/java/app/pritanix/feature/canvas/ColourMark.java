package app.pritanix.feature.canvas;

/**
 * Which part of the words a colour marks.
 */
public enum ColourMark { TEXT, BACKGROUND }
