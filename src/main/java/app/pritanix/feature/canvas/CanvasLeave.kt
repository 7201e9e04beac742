package app.pritanix.feature.canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import app.pritanix.data.repository.DraftPreviewRepositoryImpl
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.staging.R
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * Leaves the canvas: what is in hand is put down first; a page with unsaved work asks whether to
 * keep it as a draft ([leaving] opens the sheet); otherwise the draft is saved and [onClose] runs.
 */
internal fun leaveCanvas(model: CanvasViewModel, onClose: () -> Unit, leaving: MutableState<Boolean>) {
    model.putDownInHand()
    if (model.uiState.value.draft.hasUnsavedWork) {
        leaving.value = true
    } else {
        model.persist()
        onClose()
    }
}

/** The sheet asked on leaving a page with unsaved work: discard it, stay, or keep it as a draft. */
@Composable
internal fun LeaveSheet(model: CanvasViewModel, onClose: () -> Unit, leaving: MutableState<Boolean>) {
    // Over a dimmed screen, along the bottom; the page under it takes no touches meanwhile.
    Box(Modifier.fillMaxSize().background(Color(0x66000000)).pointerInput(Unit) {}, contentAlignment = Alignment.BottomCenter) {
        CanvasDiscardSheet(
            title = stringResource(R.string.canvas_save_draft_question),
            isPosting = false,
            onDiscard = { model.discardAndClose(onClose, leaving) },
            onKeep = { leaving.value = false },
            onSave = { model.keepAndClose(onClose, leaving) },
        )
    }
}

/**
 * Keeps the page as a draft and closes: the state and key are taken as they stand, the draft is
 * saved, and it is handed over (written and its picture drawn for the conversation) even once the
 * screen is gone; [onClose] runs without waiting for that.
 */
internal fun CanvasViewModel.keepAndClose(onClose: () -> Unit, leaving: MutableState<Boolean>) {
    leaving.value = false
    val grounded = _uiState.value
    val key = draftKey
    persist()
    viewModelScope.launch(NonCancellable) { handOver(key, grounded) }
    onClose()
}

/** Drops the page's draft and its picture in the conversation, then closes. */
internal fun CanvasViewModel.discardAndClose(onLeave: () -> Unit, leaving: MutableState<Boolean>) {
    leaving.value = false
    val key = draftKey
    discardDraft()
    // After the draft itself is gone, so the conversation's redraw finds neither.
    viewModelScope.launch(NonCancellable) {
        draftWrites.withLock { draftRepository.clear(key) }
        draftPreviews.clearDraft(key)
    }
    onLeave()
}

/** Writes [state]'s draft under [key] and draws its picture, which the conversation shows as the page in progress. */
internal suspend fun CanvasViewModel.handOver(key: String, state: CanvasUiState) {
    val draft = state.draft
    draftWrites.withLock {
        if (handedOff) return
        draftRepository.persistDraft(key, draft)
    }
    draftPreviews.render(
        draft.visibleMarks,
        draft.background.aspectRatio,
        state.backgroundPath,
        (draft.background as? CanvasBackground.Colour)?.argb,
        DraftPreviewRepositoryImpl.draftPreviewKey(key),
    )
}
