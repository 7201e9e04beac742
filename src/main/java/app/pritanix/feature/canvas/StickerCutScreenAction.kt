/*
 * Packs one of four different screen callbacks into a single Function0 class. Each constructor
 * stores a tag and four captured values. invoke casts the values back and calls the matching
 * helper. Only the constructors set these private fields, so the casts in invoke line up with the
 * types that were stored.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.pritanix.feature.conversations.NewGroupViewModel
import app.pritanix.feature.conversations.newGroupScreenBack
import kotlinx.coroutines.CoroutineScope

/** Function reference that dispatches on [arity] to one of four screen helpers. */
class StickerCutScreenAction : Function0<Unit> {
    /**
     * Set only by the constructors: 0 cuts to draft, 1 releases note history, 2 turns the photo
     * crop, 3 goes back from a new group. invoke treats any value other than 0 to 2 as 3.
     */
    private val arity: Byte
    /**
     * The slots are untyped so that one class can hold any constructor's arguments. What each slot
     * means depends on arity.
     */
    private val first: Any?
    private val second: Any?
    private val third: Any?
    private val fourth: Any?

    // arity 0 — cut to draft: (mask, viewModel, draft, others)
    constructor(mask: StickerMask, viewModel: StickerStudioViewModel, draft: MutableState<Any?>, others: MutableState<Any?>) {
        this.arity = 0
        this.first = mask
        this.second = viewModel
        this.third = draft
        this.fourth = others
    }
    // arity 1 — note history release: (id, scope, state, animatable)
    constructor(id: String, scope: CoroutineScope, state: MutableState<Any?>, animatable: Animatable<*, *>) {
        this.arity = 1
        this.first = id
        this.second = scope
        this.third = state
        this.fourth = animatable
    }
    // arity 2 — photo crop turn: (first float state, second float state, int state, state)
    constructor(firstFloat: MutableFloatState, secondFloat: MutableFloatState, turns: MutableIntState, state: MutableState<Any?>) {
        this.arity = 2
        this.first = firstFloat
        this.second = secondFloat
        this.third = turns
        this.fourth = state
    }
    // arity 3 — new group back: (action, viewModel, next, state)
    constructor(action: () -> Unit, viewModel: NewGroupViewModel, next: () -> Unit, state: MutableState<Any?>) {
        this.arity = 3
        this.first = action
        this.second = viewModel
        this.third = next
        this.fourth = state
    }
    /**
     * This always returns Unit. Results from the helpers are dropped.
     */
    override fun invoke() {
        when (arity.toInt()) {
            0 -> stickerCutScreenCutToDraft(first as StickerMask, second as StickerStudioViewModel, third as MutableState<Any?>, fourth as MutableState<Any?>)
            1 -> noteHistoryScreenRelease(first as String, second as CoroutineScope, third as MutableState<Any?>, fourth as Animatable<*, *>)
            2 -> photoCropScreenTurn(first as MutableFloatState, second as MutableFloatState, third as MutableIntState, fourth as MutableState<Any?>)
            else -> newGroupScreenBack(first as () -> Unit, second as NewGroupViewModel, third as () -> Unit, fourth as State<Any?>)
        }
    }
}
