/*
 * Pairs a conversation id with its title, suggested flag and kind.
 */
package app.pritanix.feature.widget

data class WidgetChoice(
    val conversationId: String,
    val title: String,
    val suggested: Boolean,
    val kind: WidgetChoiceKind,
)
