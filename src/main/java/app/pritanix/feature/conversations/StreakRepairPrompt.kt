/*
 * Value-compared state of a conversation prompt: id, name, day count, flags and nullable repairs.
 */
package app.pritanix.feature.conversations

data class StreakRepairPrompt(
    val conversationId: String,
    val name: String,
    val days: Int,
    val loaded: Boolean,
    val repairsLeft: Int?,
    val busy: Boolean,
    val failed: Boolean,
)
