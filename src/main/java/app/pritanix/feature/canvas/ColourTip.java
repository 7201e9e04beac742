package app.pritanix.feature.canvas;

/** A colour tip to show. */
public enum ColourTip { WORDS_BACKGROUND, WORDS_TEXT, GLITTER }
