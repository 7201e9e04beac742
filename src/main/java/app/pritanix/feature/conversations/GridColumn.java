package app.pritanix.feature.conversations;

/** Which of the two columns a tile belongs to. */
public enum GridColumn { LEFT, RIGHT }
