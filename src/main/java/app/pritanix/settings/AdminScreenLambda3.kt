/*
 * Fills the admin screen's lazy lists from one AdminUiState snapshot. Id 0 builds the people tab
 * and any other id builds the summary tab, each as keyed items whose content lambdas capture the
 * state and view model. Items are added in display order, and every list ends with an end item.
 */
package app.pritanix.settings

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.composableLambdaInstance

import app.pritanix.core.ui.QrCodeLambda0
import app.pritanix.spen.SPenLifecycleLambda0

/** Lazy list content of the admin people tab (id 0) and summary tab (id 1). */
class AdminScreenLambda3(
    val state: AdminUiState,
    val model: AdminViewModel,
    val classId: Byte
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val model = model
        val state = state
        val content = p1 as LazyListIntervalContent
        when (classId.toInt()) {
            0 -> {
                content.item(
                    key = "search",
                    content = composableLambdaInstance(-644153275, true, AdminScreenLambda8(state, model))
                )
                // People tab order is search, an optional failure row, an empty-state row, one
                // item per person, an optional load-more row, then end.
                val failed = state.failed
                val people = state.people
                if (failed) {
                    content.item(
                        key = "failed",
                        content = composableLambdaInstance(-1800470774, true, AdminScreenLambda9(model, 0.toByte()))
                    )
                }
                // The empty-state row appears only when loading has finished, nothing has failed
                // and people is empty, so it never appears beside the failure row.
                if (!state.loading && people.isEmpty() && !state.failed) {
                    content.item(key = "nobody", content = peopleNobodyItem)
                }
                val keyOf = SPenLifecycleLambda0(16.toByte())
                // Adds one item per person, with keys and content types computed per index from
                // the same people list.
                content.items(
                    people.size,
                    PeopleTabItemsKey(0.toByte(), people, keyOf),
                    PeopleTabItemsContentType(people, 0.toByte()),
                    composableLambdaInstance(802480018, true, PeopleTabItemsContent(people, state, model, 0.toByte()))
                )
                // A non-null nextCursor means more pages exist, so the load-more row is added.
                if (state.nextCursor != null) {
                    content.item(
                        key = "more",
                        content = composableLambdaInstance(618154898, true, AdminScreenLambda8(model, state))
                    )
                }
                content.item(key = "end", content = peopleEndItem)
                return Unit
            }

            else -> {
                if (state.failed) {
                    content.item(
                        key = "failed",
                        content = composableLambdaInstance(-1296047884, true, AdminScreenLambda9(model, 1.toByte()))
                    )
                }
                val summary = state.summary
                // Without a summary only the failure row, if any, and end are shown; the counters
                // and early items are added together or not at all.
                if (summary != null) {
                    content.item(
                        key = "counters",
                        content = composableLambdaInstance(-811496183, true, AdminScreenLambda13(summary, 0.toByte()))
                    )
                    content.item(
                        key = "early",
                        content = composableLambdaInstance(-719637952, true, QrCodeLambda0(summary, model, 13.toByte()))
                    )
                }
                content.item(key = "end", content = summaryEndItem)
                return Unit
            }
        }
    }
}
