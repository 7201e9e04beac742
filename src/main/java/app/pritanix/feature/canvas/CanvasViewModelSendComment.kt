/*
 * Sends a comment through the repository and turns the outcome into UI state and a feedback cue,
 * and springs a filter dial toward the selected filter. The held flag is passed as the inverse of
 * broadcast, so when held is true the sent comment is forwarded through live here instead. The
 * commentSending flag is cleared in every case.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import app.pritanix.data.repository.CommentRepositoryImpl
import app.pritanix.domain.comment.ComposeResult
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.photo.CameraFilter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun CanvasViewModel.sendComment(
    repository: CommentRepositoryImpl,
    noteId: String,
    body: String,
    held: Boolean,
) {
    try {
        // The repository call runs on the repository's own io context, not the caller's.
        val result = withContext(repository.io) {
            repository.sendComment(
                body = body,
                targetNoteId = noteId,
                authorUserId = authorUserId,
                authorDeviceId = authorDeviceId,
                roomSlot = live.roomId.value,
                broadcast = !held,
            )
        }
        when (result) {
            is ComposeResult.Sent -> {
                feedback.play(Cue.COMMENT_SENT)
                // A held comment was sent with broadcast off, so only then is it handed to live.
                if (held) live.sendComment(result.comment, null)
                // The draft is cleared only on Sent, so a rejected comment keeps its text and
                // earlier problem.
                _uiState.update { it.copy(commentDraft = "", commentProblem = null) }
            }
            is ComposeResult.Rejected -> Unit
            ComposeResult.ThreadFull ->
                _uiState.update { it.copy(commentProblem = CommentProblem.THREAD_FULL) }
            ComposeResult.StorageFailed ->
                _uiState.update { it.copy(commentProblem = CommentProblem.FAILED) }
        }
    } finally {
        // This also runs when sending throws or is cancelled.
        commentSending = false
    }
}

/**
 * Springs the dial to the nearest turn that lands on the selected filter.
 */
internal suspend fun animateRadialDial(
    dial: Animatable<Float, *>,
    choices: List<CameraFilter>,
    carryCustom: Boolean,
    indexPhoto: CameraFilter,
    indexVideo: CameraFilter,
) {
    // Uses the photo filter when carryCustom is true and the video filter otherwise, looked up by
    // its index in choices.
    val target = nearestTurn(
        dial.value,
        choices.indexOf(if (carryCustom) indexPhoto else indexVideo),
        choices.size,
    )
    dial.animateTo(
        targetValue = target,
        animationSpec = spring(dampingRatio = 0.85f, stiffness = 500f),
    )
}
