/*
 * Holds a note id with three flags describing one change to it.
 */
package app.pritanix.domain.widget

data class WidgetChange(
    val noteId: String,
    val isNewNote: Boolean,
    val byMe: Boolean,
    val collaborative: Boolean,
)
