package app.pritanix.domain.widget

import app.pritanix.domain.error.AppResult

/** What a home-screen widget shows for a conversation. */
interface WidgetContentSource {
    /** The content for [conversationId]: [noteId] when given, else the latest note. */
    suspend fun resolve(conversationId: String, noteId: String?): AppResult<WidgetContent>

    /** The signed-in user's id from the cached profile, or null. */
    suspend fun myUserId(): String?
}
