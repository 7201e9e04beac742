package app.pritanix.feature.conversations

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The tile's gesture: a tap opens the group, a drag follows the finger and settles once it lifts, and a
 * long press opens the menu and tracks the held pointer; if it moved, the tile is dropped where it was
 * released.
 */
internal suspend fun galleryTileTap(
    pointer: AwaitPointerEventScope,
    gesture: MutableState<TileGesture>,
    scope: CoroutineScope,
    haptics: HapticFeedback,
    menu: MutableState<Boolean>,
) {
    val firstDown = pointer.awaitFirstDown()
    val pointerId = firstDown.id
    // Read once, then used both to resolve the press and to track a held pointer.
    val slop = pointer.viewConfiguration.touchSlop
    // Null when the press outlasts the long-press timeout.
    val press = pointer.withTimeoutOrNull(pointer.viewConfiguration.longPressTimeoutMillis) {
        galleryTilePress(slop = slop, pointerId = pointerId)
    }
    // Tap and drag use the gesture captured here, while the held branch reads gesture.value on
    // every move.
    val current = gesture.value
    when (press) {
        Press.Tap -> {
            current.open()
            return
        }
        Press.Cancelled -> return
        is Press.Drag -> {
            current.follow(press.startY)
            val total = trackDrag(pointer, pointerId, press.startY, current.follow)
            // Settling runs in scope, so the next gesture can start without waiting for it.
            scope.launch { galleryTileFanRow(current, total) }
        }
        null -> {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            menu.value = true
            var moved = false
            val release = trackHeld(pointer, pointerId, slop) { position ->
                // Moving off the press closes the menu and lets the tile follow the finger.
                if (!moved) {
                    moved = true
                    menu.value = false
                }
                // The offset is measured from the first down, not from where the hold began.
                gesture.value.follow(position.y - firstDown.position.y)
            }
            // A long press that never moved leaves the menu open and drops nothing.
            if (moved) gesture.value.drop(release)
        }
    }
}
