/*
 * Creates the group, adds each selected member in turn, sets the chosen picture through the view
 * model's setPicture, then refreshes conversations, all through the view model's shared state. A
 * create failure ends with just the error; later failures still reach DONE with the new
 * conversation id.
 */
package app.pritanix.feature.conversations

import app.pritanix.domain.error.AppResult

import kotlinx.coroutines.flow.update

/**
 * 이름으로 그룹을 만들고, 골라 둔 멤버를 추가한 뒤 골라 둔 그림을 정한다.
 * 추가하지 못한 멤버의 이름은 [NewGroupUiState.failedToAdd]에 남고, 그림을 정하지 못하면
 * [NewGroupUiState.pictureFailed]가 켜진다.
 */
internal class NewGroupCreateAction(
    private val model: NewGroupViewModel,
    private val name: String,
) {
    suspend fun execute() {
        val conversationId = when (val created = model.groups.createGroup(name)) {
            is AppResult.Failure -> {
                model._uiState.update { it.copy(creating = false, error = created.error) }
                return
            }
            is AppResult.Success -> created.value.conversationId
        }
        val names = model._uiState.value.contacts.associate { it.peerUserId to it.peerDisplayName }
        val invitedNames = mutableListOf<String>()
        for (peerUserId in model._uiState.value.selected) {
            val result = model.groups.addMember(conversationId, peerUserId)
            // Each failed add leaves one entry, even when the peer has no known non-blank display
            // name.
            if (result is AppResult.Failure) invitedNames.add(names[peerUserId]?.takeIf { it.isNotBlank() } ?: "")
        }
        // With no picture chosen this counts as success, so pictureFailed stays false.
        val pictureOk = model._uiState.value.picture?.let { photo ->
            model.setPicture(conversationId, photo)
        } ?: true
        // 대화 목록 새로고침은 실패해도 그대로 DONE으로 넘어간다.
        runCatching { model.conversations.conversations() }
        model._uiState.update {
            it.copy(
                stage = NewGroupStage.DONE,
                creating = false,
                conversationId = conversationId,
                failedToAdd = invitedNames,
                pictureFailed = !pictureOk,
            )
        }
    }
}
