package app.pritanix.feature.conversations;

/** The four stages of the new group flow. */
public enum NewGroupStage { NAME, MEMBERS, PICTURE, DONE }
