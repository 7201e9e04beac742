/*
 * Carries a conversation id together with a created flag as one value.
 */
package app.pritanix.domain.conversation

data class EnsuredDirect(val conversationId: String, val created: Boolean)
