package app.pritanix.feature.conversations

import app.pritanix.domain.error.DomainError
import app.pritanix.domain.group.GroupLink
import app.pritanix.domain.invitation.Relationship
import app.pritanix.domain.photo.CanvasPhoto

/**
 * Defaults are a fresh flow: name stage, empty name, nothing selected. A non-null
 * conversationId means the group exists, so back leaves rather than going home.
 */
data class NewGroupUiState(
    val stage: NewGroupStage = NewGroupStage.NAME,
    val name: String = "",
    val contacts: List<Relationship> = emptyList(),
    val contactsKnown: Boolean = false,
    val query: String = "",
    val selected: Set<String> = emptySet(),
    val picture: CanvasPhoto? = null,
    val picturePath: String? = null,
    val importingPicture: Boolean = false,
    val creating: Boolean = false,
    val conversationId: String? = null,
    val failedToAdd: List<String> = emptyList(),
    val pictureFailed: Boolean = false,
    val link: GroupLink? = null,
    val creatingLink: Boolean = false,
    val error: DomainError? = null,
)
