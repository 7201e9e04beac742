/*
 * Composable wrapper that calls CommentRow with the captured comment, state, id and action,
 * passing flags from updateChangedFlags(1).
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import app.pritanix.domain.comment.Comment

class CommentRowLambda(
    val comment: Comment,
    val state: CanvasUiState,
    val id: Long,
    val onAction: Function0<Unit>,
    changed: Int,
) : Function2<GapComposer, Int, Unit> {

  override fun invoke(like: GapComposer, key: Int) {
    val updateChangedFlags = Updater.updateChangedFlags(1)
    CommentsUiKt.CommentRow(comment, state, id, onAction, like, updateChangedFlags)
  }
}
