package app.pritanix.feature.conversations;

/** What a tap on a Home menu row does. */
public enum HomeMenuAction { ADD, SCAN, CREATE_GROUP, CONTACTS }
