/*
 * Immutable snapshot of the widget entry screen's state, with every field defaulting to null or
 * false.
 */
package app.pritanix.feature.widget

data class WidgetEntryUiState(
    val noteId: String? = null,
    val previewPath: String? = null,
    val unavailable: Boolean = false,
    val conversationGone: Boolean = false,
    val loading: Boolean = false,
    val empty: Boolean = false,
)
