/*
 * Gathers thirteen DataStore preference keys for the widget's saved values, from conversation and
 * note details to streak data, as shared constants on an abstract class that holds only static
 * fields.
 */
package app.pritanix.feature.widget;

import androidx.datastore.preferences.core.Preferences$Key;

/** Preference keys of the widget state. */
public abstract class WidgetKeys {
    /**
     * Each key is matched by its name string, so renaming one leaves values saved under the old
     * name unread.
     */
    public static final Preferences$Key conversationId = new Preferences$Key("conversationId");
    public static final Preferences$Key title = new Preferences$Key("title");
    public static final Preferences$Key noteId = new Preferences$Key("noteId");
    public static final Preferences$Key previewPath = new Preferences$Key("previewPath");
    /**
     * Key names must stay distinct, since two keys with the same name address the same stored
     * value.
     */
    public static final Preferences$Key updatedAt = new Preferences$Key("updatedAt");
    public static final Preferences$Key error = new Preferences$Key("error");
    public static final Preferences$Key pictureVersion = new Preferences$Key("pictureVersion");
    public static final Preferences$Key shownByMe = new Preferences$Key("shownByMe");
    public static final Preferences$Key streakDays = new Preferences$Key("streakDays");
    public static final Preferences$Key streakEndsAt = new Preferences$Key("streakEndsAt");
    public static final Preferences$Key streakYourTurn = new Preferences$Key("streakYourTurn");
    public static final Preferences$Key streakRepairableUntil = new Preferences$Key("streakRepairableUntil");
    public static final Preferences$Key streakPartner = new Preferences$Key("streakPartner");
}
