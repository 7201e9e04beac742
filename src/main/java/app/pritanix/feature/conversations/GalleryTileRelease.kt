package app.pritanix.feature.conversations

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import app.pritanix.core.ui.nibi.OpeningPicture

/**
 * On release: past the line to the left starts a new note, past it to the right carries the latest note
 * on; otherwise the tile springs home.
 */
internal class GalleryTileRelease(
    private val armed: BooleanArray,
    private val activationPx: Float,
    private val canDraw: Boolean,
    private val latestNoteId: String?,
    private val actions: TileActions,
    private val tile: HomeTile,
    private val offset: Animatable<Float, AnimationVector1D>,
    private val picture: ImageBitmap?,
    private val bounds: MutableState<CameraWell.Bounds?>,
) : suspend (Float) -> Unit {

    override suspend fun invoke(total: Float) {
        // Cleared before any branch runs, so every outcome leaves the tile unarmed.
        armed[0] = false
        val noteId = latestNoteId
        // Both release paths check the same condition that arms the swipe. Without it the tile
        // falls through to springing home.
        if (total <= -activationPx && canDraw) {
            // A new note is drawn: drop the latest note's staged handoff and picture.
            if (noteId != null) {
                // The handoff is cleared only when it belongs to this note, so a handoff staged
                // for another note stays.
                if (OpeningPicture.handoffState?.noteId == noteId) OpeningPicture.handoffState = null
                OpeningPicture.clear(noteId)
            }
            actions.newNote(tile.conversation.conversationId)
            offset.animateTo(0f, spring(dampingRatio = 0.8f, stiffness = 1500f))
        } else if (total >= activationPx && noteId != null) {
            // carryOn runs while the tile still sits at its swiped offset. The snap home comes
            // only after it returns.
            carryOn(picture, offset, actions, bounds, noteId)
            // The carried swipe puts the tile back at once instead of animating it home.
            offset.snapTo(0f)
        } else {
            // Not armed: cancel the staged picture and spring the tile home.
            if (noteId != null) OpeningPicture.cancel(noteId)
            offset.animateTo(0f, spring(dampingRatio = 0.8f, stiffness = 1500f))
        }
    }
}
