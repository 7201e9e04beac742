/*
 * Drives a staged group-creation screen from one state flow: next moves NAME to MEMBERS to PICTURE
 * and loads contacts on entering MEMBERS, choosePicture imports a photo, and create hands the work
 * to NewGroupCreateAction, which writes the same state and calls back into setPicture. The
 * conversationId that createLink needs is only set once that action reaches DONE. The
 * importingPicture, creating and creatingLink flags make a repeated call return early while its
 * earlier run is still going.
 */
package app.pritanix.feature.conversations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.pritanix.data.repository.GroupRepositoryImpl
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.data.repository.PhotoRepositoryImpl
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.media.MediaRepository
import app.pritanix.domain.photo.CanvasPhoto

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 새 그룹 만들기 화면. 이름 → 멤버 → 그림 단계를 거쳐 그룹을 만든다.
 */
@HiltViewModel
class NewGroupViewModel @Inject constructor(
    internal val groups: GroupRepositoryImpl,
    private val invitations: InvitationRepositoryImpl,
    internal val conversations: ConversationRepository,
    private val photos: PhotoRepositoryImpl,
    private val media: MediaRepository,
) : ViewModel() {
    /**
     * Internal so NewGroupCreateAction can update the state directly.
     */
    internal val _uiState = MutableStateFlow(NewGroupUiState())
    val uiState: StateFlow<NewGroupUiState> = _uiState.asStateFlow()

    /**
     * 그룹 그림으로 쓸 사진을 가져온다. 이미 가져오는 중이면 아무것도 하지 않는다.
     */
    fun choosePicture(uri: String) {
        val state = _uiState.value
        if (state.importingPicture) return
        _uiState.update { it.copy(importingPicture = true, error = null) }
        viewModelScope.launch {
            val result = photos.import(uri)
            // The imported copy's path is what the picture step shows.
            val path = (result as? AppResult.Success)?.let { (photos.path(it.value.photoId) as? AppResult.Success)?.value }
            // Read after the import finishes, so it is whatever picture was current at that
            // moment.
            val previous = _uiState.value.picture
            _uiState.update {
                when (result) {
                    is AppResult.Success -> it.copy(importingPicture = false, picture = result.value, picturePath = path)
                    is AppResult.Failure -> it.copy(importingPicture = false, error = result.error)
                }
            }
            // Only a successful import of a different photo id deletes the replaced copy; on
            // failure the previous picture stays and is kept on disk.
            if (result is AppResult.Success && previous != null && previous.photoId != result.value.photoId) {
                photos.delete(previous.photoId)
            }
        }
    }

    /** 만들어진 그룹의 초대 링크를 만든다. 그룹이 아직 없거나 만드는 중이면 무시한다. */
    fun createLink() {
        val conversationId = _uiState.value.conversationId
        // Null until NewGroupCreateAction sets it, so links can only be made after the group
        // exists.
        if (conversationId == null || _uiState.value.creatingLink) return
        _uiState.update { it.copy(creatingLink = true, error = null) }
        viewModelScope.launch {
            val result = groups.createLink(conversationId)
            _uiState.update {
                when (result) {
                    is AppResult.Success -> it.copy(creatingLink = false, link = result.value)
                    is AppResult.Failure -> it.copy(creatingLink = false, error = result.error)
                }
            }
        }
    }

    /**
     * Advances one stage: NAME needs a trimmed name of 1 to 80 characters, so "  Team  " trims to
     * 4 and moves on, while a blank name stays put. PICTURE and DONE do nothing.
     */
    fun next() {
        val state = _uiState.value
        when (state.stage) {
            NewGroupStage.NAME -> {
                val trimmed = state.name.trim()
                if (trimmed.isNotBlank() && trimmed.length <= 80) {
                    _uiState.update { it.copy(stage = NewGroupStage.MEMBERS) }
                    viewModelScope.launch {
                        // A failed contacts load is ignored, leaving contacts as they were and
                        // setting no error.
                        val result = invitations.relationships()
                        if (result is AppResult.Success) {
                            _uiState.update { it.copy(contacts = result.value) }
                        }
                    }
                }
            }
            NewGroupStage.MEMBERS -> _uiState.update { it.copy(stage = NewGroupStage.PICTURE) }
            else -> Unit
        }
    }

    /**
     * 사진을 올려 그룹 그림으로 정한다. 경로 조회, 업로드, 저장 중 하나라도 실패하면 false.
     */
    suspend fun setPicture(conversationId: String, photo: CanvasPhoto): Boolean {
        // Each step returns false early on failure, so the upload never runs without a local path,
        // and the group picture is never set without a media id.
        val pathResult = photos.path(photo.photoId)
        val path = (if (pathResult is AppResult.Success) pathResult.value else null) ?: return false
        val uploaded = media.uploadImage(path, "image/jpeg", photo.widthPx, photo.heightPx, false)
        val mediaId = (if (uploaded is AppResult.Success) uploaded.value else null)?.mediaId ?: return false
        return groups.setPicture(conversationId, mediaId) is AppResult.Success
    }

    fun setName(name: String) {
        _uiState.update { it.copy(name = name) }
    }

    fun setQuery(query: String) {
        _uiState.update { it.copy(query = query) }
    }

    /** Selects or unselects a contact to add. */
    fun toggle(peerUserId: String) {
        // Flips membership in the selected set: toggling "a" on {a, b} gives {b}, toggling "c"
        // gives {a, b, c}.
        _uiState.update { it.copy(selected = if (peerUserId in it.selected) it.selected - peerUserId else it.selected + peerUserId) }
    }

    /**
     * Creates the group with the trimmed name. Does nothing while a create or picture import is
     * running, or when the trimmed name is empty.
     */
    fun create() {
        val state = _uiState.value
        // Blocks a second create, and also waits for a picture import so the action reads a
        // settled picture.
        if (state.creating || state.importingPicture) return
        val groupName = state.name.trim()
        // Unlike next, only emptiness is checked here: "   " trims to empty and returns, and there
        // is no length limit.
        if (groupName.isEmpty()) return
        _uiState.update { it.copy(creating = true, error = null) }
        // The action clears creating on both the failure and the DONE path.
        viewModelScope.launch { NewGroupCreateAction(this@NewGroupViewModel, groupName).execute() }
    }

    /** Drops the picture chosen for the group before it exists, deleting its imported copy. */
    fun discardPreparedPicture() {
        // Without a chosen picture there is nothing to drop or delete.
        val picture = _uiState.value.picture ?: return
        // State is cleared before the delete starts, so the screen stops showing the picture at
        // once.
        _uiState.update { it.copy(picture = null, picturePath = null) }
        viewModelScope.launch { photos.delete(picture.photoId) }
    }
}
