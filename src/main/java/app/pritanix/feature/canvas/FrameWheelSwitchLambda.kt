/*
 * Supplies one reusable function object that stands in for many small one-argument callbacks:
 * constant and key-extracting results, semantics setters, a content transition, a drawing routine,
 * a graphics-layer setup and a restore from a saved list. Each case casts its untyped argument to
 * the type it expects, so passing the wrong type for the chosen id throws a ClassCastException.
 * The only state is the immutable classId, and any id without a case falls through to reading a
 * Relationship's peerUserId.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.unit.dp

import app.pritanix.domain.comment.Comment
import app.pritanix.domain.drawing.SavedSticker
import app.pritanix.domain.group.GroupMember
import app.pritanix.domain.group.GroupRemoval
import app.pritanix.domain.invitation.Relationship
import app.pritanix.feature.conversations.TileShape
import app.pritanix.renderer.GpuFrameView

/**
 * Bundles several small non-capturing lambdas into one class; [classId] selects which one runs.
 */
class FrameWheelSwitchLambda(val classId: Byte) : (Any?) -> Any? {
    /**
     * Cases that only act on their receiver return Unit, so the result type is Any? and callers
     * cast it back themselves.
     */
    override fun invoke(p1: Any?): Any?
        = when (classId) {
        // Ignores the argument and yields a constant true.
        0.toByte() -> true
        // Passes the argument through unchanged, and a null or non-Long argument throws.
        1.toByte() -> p1 as Long
        // Vertical slide plus fade in both directions, clipped while the size animates.
        2.toByte() -> with(p1 as AnimatedContentTransitionScope<*>) {
            (slideInVertically(tween(110)) { it } + fadeIn(tween(110))) togetherWith
                (slideOutVertically(tween(110)) { -it } + fadeOut(tween(110))) using
                // Entering content starts one full height below (offset it) and leaves one full
                // height upward (offset -it), each over 110 ms.
                SizeTransform(clip = true)
        }
        // Negation overflows for Int.MIN_VALUE, which comes back unchanged.
        3.toByte() -> -(p1 as Int)
        // Restores a NewNoteChoice from its saved [id, text] list; an empty text becomes null.
        4.toByte() -> {
            // The list needs at least two entries, with an Int first and a String second, or the
            // indexing or casts throw.
            val list = p1 as List<*>
            val id = list[0] as Int
            val text = list[1] as String
            NewNoteChoice(id, if (text.isNotEmpty()) text else null)
        }
        5.toByte() -> {
            (p1 as SemanticsPropertyReceiver).heading()
            // Returning Unit matches the result a semantics block is expected to give.
            Unit
        }
        6.toByte() -> (p1 as HistoryParticipant).displayName
        // Asks the view's thread to quit via quitSafely and returns nothing.
        7.toByte() -> {
            (p1 as GpuFrameView).thread.quitSafely()
            Unit
        }
        // Does nothing beyond the cast, which still rejects a non-Float argument.
        8.toByte() -> {
            p1 as Float
            Unit
        }
        // White disc with a dashed translucent ring just inside its edge.
        9.toByte() -> with(p1 as DrawScope) {
            // With no radius or center given, the disc fills the largest circle centred in the
            // draw area.
            drawCircle(Color.White)
            // For a 48dp square the ring's radius is 24 − 1 = 23dp, so its 1dp stroke spans 22.5
            // to 23.5dp, drawn as 4dp dashes with 3dp gaps.
            drawCircle(
                color = Color(0x66000000),
                radius = size.minDimension / 2f - 1.dp.toPx(),
                style = Stroke(
                    width = 1.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx()), 0f),
                ),
            )
            Unit
        }
        10.toByte() -> {
            p1 as Long
            Unit
        }
        11.toByte() -> {
            p1 as Long
            Unit
        }
        12.toByte() -> (p1 as SavedSticker).id
        13.toByte() -> {
            p1 as Float
            Unit
        }
        // maxLineSpan makes the item take the whole row whatever the column count.
        14.toByte() -> with(p1 as LazyGridItemSpanScope) { GridItemSpan(maxLineSpan) }
        15.toByte() -> with(p1 as LazyGridItemSpanScope) { GridItemSpan(maxLineSpan) }
        // A polite live region has accessibility services announce changes without interrupting
        // current speech.
        16.toByte() -> {
            (p1 as SemanticsPropertyReceiver).liveRegion = LiveRegionMode.Polite
            Unit
        }
        17.toByte() -> {
            (p1 as SemanticsPropertyReceiver).liveRegion = LiveRegionMode.Polite
            Unit
        }
        18.toByte() -> {
            (p1 as SemanticsPropertyReceiver).heading()
            Unit
        }
        19.toByte() -> {
            (p1 as SemanticsPropertyReceiver).liveRegion = LiveRegionMode.Polite
            Unit
        }
        20.toByte() -> {
            (p1 as SemanticsPropertyReceiver).liveRegion = LiveRegionMode.Polite
            Unit
        }
        21.toByte() -> {
            (p1 as SemanticsPropertyReceiver).liveRegion = LiveRegionMode.Polite
            Unit
        }
        22.toByte() -> (p1 as GroupMember).userId
        // The prefix makes the result differ from the bare userId, so a removal and another entry
        // for the same user give different values.
        23.toByte() -> "removed-${(p1 as GroupRemoval).userId}"
        24.toByte() -> (p1 as Relationship).peerUserId
        25.toByte() -> (p1 as Comment).commentId
        // Leaves the semantics unchanged; only the cast runs.
        26.toByte() -> {
            p1 as SemanticsPropertyReceiver
            Unit
        }
        27.toByte() -> {
            val scope = p1 as GraphicsLayerScope
            // The layer is clipped only when clip is true, and shape decides the outline it is
            // clipped to.
            scope.shape = TileShape
            scope.clip = true
            Unit
        }
        28.toByte() -> {
            p1 as SemanticsPropertyReceiver
            Unit
        }
        else -> (p1 as Relationship).peerUserId
    }
}
