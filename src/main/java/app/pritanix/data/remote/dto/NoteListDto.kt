/*
 * Wraps a notes list; a missing notes field decodes as empty.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NoteListDto(val notes: List<NoteDto> = emptyList())
