/*
 * Handles a tile move for one page. It records the target page and previews the resized layout
 * when the tile is known, then forwards the move. It also scrolls the pager when the tile goes to
 * a page other than the one this handler was built for. The scroll is launched in the coroutine
 * scope, so the call returns before scrolling ends.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.`PagerState$scrollToPage$2`
import androidx.compose.runtime.MutableState
import app.pritanix.domain.home.TilePlacement
import kotlin.jvm.functions.Function4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Moves a tile: records the target page, previews the resulting layout,
 * forwards the move and scrolls the pager when the page changes.
 */
class HomeScreenLambda38(
    private val placements: List<*>,
    private val onMove: Function4<Any?, Any?, Any?, Any?, Any?>,
    private val currentPage: Int,
    private val coroutineScope: CoroutineScope,
    private val targetPageState: MutableState<Any?>,
    private val actions: TileActions,
    private val previewState: MutableState<Any?>,
    private val previewVisibleState: MutableState<Any?>,
    private val pagerState: PagerState,
) : Function4<Any?, Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val id = p1 as String
        val page = p2 as Int
        val column = p3 as Int
        val row = p4 as Int
        // Set before the lookup, so the target page is stored even when no placement has this id;
        // with duplicate ids the first match wins.
        targetPageState.value = page
        val placement = placements.firstOrNull { (it as TilePlacement).id == id } as TilePlacement?
        if (placement != null) {
            val preview = actions.previewResize.invoke(id, placement.size, column, row, page) as List<*>?
            previewState.value = preview
            // Visibility mirrors whether a preview exists, so a null preview hides it.
            previewVisibleState.value = (previewState.value as List<*>?) != null
        }
        // Forwarded whether or not a placement was found.
        onMove.invoke(id, page, column, row)
        // E.g. a handler built for page 0 that moves a tile to page 2 scrolls to page 2.
        if (page != currentPage) {
            val scroll = `PagerState$scrollToPage$2`(pagerState, page, null, 1)
            coroutineScope.launch(block = scroll as suspend CoroutineScope.() -> Unit)
        }
        return Unit
    }
}
