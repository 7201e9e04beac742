package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density

import app.pritanix.core.ui.nibi.OpeningPicture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The swipe-down that "picks up the paper", on the **newest page only**.
 *
 * Dragging down lifts the newest page and projects it towards the edit picture. On release the
 * pull either starts editing or is released back.
 */
internal class NewestPagePullGesture(
    private val onNewestPage: Boolean,
    private val noteId: String,
    private val pull: Animatable<Float, AnimationVector1D>,
    private val pullDistance: MutableState<Float>,
    private val flickAt: Float,
    private val editAt: Float,
    private val newestPicture: ImageBitmap,
    private val viewModel: NoteHistoryViewModel,
    private val onEdit: () -> Unit,
    private val newestCard: MutableState<LayoutCoordinates?>,
    private val density: Density,
    private val screenBounds: MutableState<Rect?>,
    private val scope: CoroutineScope,
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    // Other pages get no drag handling at all.
    if (!onNewestPage) return
    try {
      val velocityTracker = VelocityTracker()
      detectVerticalDragGestures(
          {
            velocityTracker.resetTracking()
            // The drag continues from the animatable's current value, so a drag that starts during
            // a release does not jump back to 0.
            pullDistance.value = pull.value
          },
          {
            val vy = velocityTracker.calculateVelocity().y
            // Commit on a downward flick past a quarter of the edit distance, or once the edit
            // distance is crossed unless the finger flicks back up.
            val commit =
                if (vy >= flickAt && pullDistance.value >= editAt / 4f) true
                else if (pullDistance.value >= editAt && vy > -flickAt) true else false
            // For example, with editAt = 400 px, a flick of at least flickAt commits from 100 px
            // down. A slower release commits only from 400 px, and an upward flick faster than
            // flickAt still returns the page.
            if (commit) {
              MaskEdge.startEdit(
                  newestPicture,
                  noteId,
                  viewModel,
                  onEdit,
                  newestCard,
                  pullDistance,
                  editAt,
                  this@NewestPagePullGesture.density,
                  screenBounds,
              )
            } else {
              MaskEdge.release(noteId, scope, pullDistance, pull)
            }
          },
          { MaskEdge.release(noteId, scope, pullDistance, pull) },
      ) { change, dragAmount ->
        change.consume()
        velocityTracker.addPosition(change.uptimeMillis, change.position)
        // The lift follows the finger; the animatable is moved to the same distance.
        val target = (pullDistance.value + dragAmount).coerceAtLeast(0f)
        pullDistance.value = target
        // snapTo suspends, so it runs in scope. pullDistance is the value the next drag event and
        // the release decision read.
        scope.launch { pull.snapTo(target) }
        if (target > 0f) {
          MaskEdge.project(
              newestPicture,
              noteId,
              editAt,
              newestCard,
              this@NewestPagePullGesture.density,
              screenBounds,
              target,
          )
        } else {
          // Dragged back to the start: the handoff picture goes with it.
          OpeningPicture.cancel(noteId)
        }
      }
    } finally {
      // Release a projection of this note that was neither committed nor returning.
      val handoff = OpeningPicture.handoffState
      // This also runs when this coroutine is cancelled, so an abandoned pull leaves no projection
      // behind.
      if (handoff != null && handoff.noteId == noteId && !handoff.committed && !handoff.returning) {
        MaskEdge.release(noteId, scope, pullDistance, pull)
      }
    }
  }
}
