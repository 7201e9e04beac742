package app.pritanix.feature.widget

import app.pritanix.domain.widget.WidgetContent

/** Everything the widget can be showing, as one type. */
sealed interface WidgetDisplay {
    /** No conversation picked yet. */
    data object Unconfigured : WidgetDisplay

    /** A conversation is picked but its content has not been stored yet. */
    data class SettingUp(val conversationId: String) : WidgetDisplay

    /** The stored content of the picked conversation. */
    data class Ready(val content: WidgetContent) : WidgetDisplay
}
