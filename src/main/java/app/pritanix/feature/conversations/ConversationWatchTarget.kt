package app.pritanix.feature.conversations

/** The sources a [ConversationWatcher] follows for [ConversationViewModel]. */
internal enum class ConversationWatchTarget { PENDING_DRAFTS, NEW_NOTES_ATTEMPTS, DRAFT_PREVIEWS, NOTE_UPDATES }
