package app.pritanix.feature.canvas;

/** A part of the arc. */
public enum ArcPart { WHOLE, LEFT, RIGHT }
