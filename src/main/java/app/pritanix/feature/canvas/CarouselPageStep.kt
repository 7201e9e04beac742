/*
 * Animates the pager one page after page when classId is 0, or one before it otherwise. run
 * suspends until scrolling ends.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.pager.PagerState

private class CarouselPageStep(
    val pagerState: PagerState,
    val page: Int,
    val classId: Byte,
    ) {
    suspend fun run() {
        when (classId.toInt()) {
            0 -> {
                pagerState.animateScrollToPage(page + 1)
            }

            else -> {
                pagerState.animateScrollToPage(page - 1)
            }
        }
    }
}
