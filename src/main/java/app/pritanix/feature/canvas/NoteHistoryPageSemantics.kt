/*
 * Gives a history page its spoken label and custom accessibility actions that animate the pager to
 * the adjacent page.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NoteHistoryPageSemantics(
    private val label: String,
    private val older: String,
    private val newer: String,
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
    private val page: Int,
    private val state: NoteHistoryUiState,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(props: SemanticsPropertyReceiver) {
        props.contentDescription = label
        // The action labelled older scrolls to page + 1. takeIf drops it on the last entry, so
        // there is no scroll past the end.
        val next = CustomAccessibilityAction(
            label = older,
            action = {
                scope.launch { pagerState.animateScrollToPage(page + 1) }
                true
            },
        ).takeIf {
            page < state.entries.lastIndex
        }
        // The action labelled newer scrolls to page - 1 and is kept only when page > 0. On page 0
        // only the older action can remain.
        val prev = CustomAccessibilityAction(
            label = newer,
            action = {
                scope.launch { pagerState.animateScrollToPage(page - 1) }
                true
            },
        )
        // listOfNotNull leaves out the missing actions. With a single entry the list is empty.
        props.customActions = listOfNotNull(next, prev.takeIf { page > 0 })
    }
}
