/*
 * Names the typed keys under which each placed widget keeps its state in its Glance preferences.
 * WidgetUpdater reads conversationId to choose which widgets to refresh, and writes shownByMe
 * after it stores the resolved content.
 */
package app.pritanix.feature.widget

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Preference keys of the widget state. The string names are what gets stored: renaming one
 * leaves previously saved values unreadable under the new key.
 */
object WidgetKeys {
    /**
     * A widget whose state lacks this key is skipped by WidgetUpdater.update, so it gets no
     * content until a conversation id has been stored here.
     */
    @JvmField val conversationId = stringPreferencesKey("conversationId")
    @JvmField val title = stringPreferencesKey("title")
    @JvmField val noteId = stringPreferencesKey("noteId")
    @JvmField val previewPath = stringPreferencesKey("previewPath")
    @JvmField val updatedAt = longPreferencesKey("updatedAt")
    @JvmField val error = stringPreferencesKey("error")
    @JvmField val pictureVersion = longPreferencesKey("pictureVersion")
    /**
     * Set from the changed note's byMe when one is given, otherwise by comparing the content's
     * creator with the current user.
     */
    @JvmField val shownByMe = booleanPreferencesKey("shownByMe")
    @JvmField val streakDays = intPreferencesKey("streakDays")
    @JvmField val streakEndsAt = longPreferencesKey("streakEndsAt")
    @JvmField val streakYourTurn = booleanPreferencesKey("streakYourTurn")
    @JvmField val streakRepairableUntil = longPreferencesKey("streakRepairableUntil")
    @JvmField val streakPartner = booleanPreferencesKey("streakPartner")
}
