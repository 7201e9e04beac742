/*
 * Jumps the pager to page without animation unless focusedHere is set. Only after that does it
 * pass entry's revisionId to onPlay.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.pager.PagerState

private class CarouselPlayOnFocus(
    val focusedHere: Boolean,
    val pagerState: PagerState,
    val page: Int,
    val onPlay: Function1<String, Unit>,
    val entry: RevisionEntry,
    ) {
    suspend fun run() {
        if (!focusedHere) pagerState.scrollToPage(page)
        onPlay(entry.revision.revisionId)
    }
}
