/*
 * Returns, by classId, the captured integer itself, or a LazyListState or LazyGridState whose
 * first visible item is that integer at scroll offset zero.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlin.jvm.functions.Function0

class HomeScreenLambda30(
    private val multiGraphNodeActiveAnimator: Int,
    private val classId: Byte,
) : Function0<Any> {
    override fun invoke(): Any = when (classId.toInt()) {
        0 -> multiGraphNodeActiveAnimator
        1 -> LazyListState(multiGraphNodeActiveAnimator, 0)
        else -> LazyGridState(multiGraphNodeActiveAnimator, 0)
    }
}
