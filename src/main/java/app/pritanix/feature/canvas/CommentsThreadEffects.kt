/*
 * Suspend helpers that follow the comment list to its newest entry, end a held press, and send
 * grids back to their first item; each updates the caller's state holders in place.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun scrollToLastComment(
    list: LazyListState,
    state: CanvasUiState,
    shown: MutableIntState,
    mineLast: Boolean
) {
    val last = state.comments.lastIndex
    if (last < 0) return
    val visible = list.layoutInfo.visibleItemsInfo.lastOrNull()?.index
    val firstOpen = shown.intValue == 0
    // Follows only when the reader was at the bottom: with 10 shown and item 9 visible, 9 >= 9
    // scrolls; with item 5 visible it stays put unless mineLast.
    if (firstOpen || mineLast || visible == null || visible >= shown.intValue - 1) {
        list.scrollToItem(last)
    }
    // Recorded after scrolling so the next call compares against this count.
    shown.intValue = state.comments.size
}

internal suspend fun releasePress(
    state: MutableState<PressInteraction.Press?>,
    impl: MutableInteractionSource?,
    mineLast: Boolean
) {
    val press = state.value ?: return
    // Release when mineLast, otherwise Cancel; the press is cleared even when there is no source.
    impl?.emit(if (mineLast) PressInteraction.Release(press) else PressInteraction.Cancel(press))
    state.value = null
}

internal suspend fun scrollToTopOnFlag(
    mineLast: Boolean,
    state: LazyGridState,
    onDone: () -> Unit,
    flag: MutableState<Boolean>
) {
    if (!mineLast) return
    flag.value = true
    state.scrollToItem(0)
    onDone()
}

internal suspend fun scrollToTopIfShown(
    s: String?,
    mineLast: Boolean,
    state: LazyGridState,
    shown: MutableState<Boolean>
) {
    if ((s != null || mineLast) && shown.value) state.scrollToItem(0)
}
