/*
 * Holds one Compose state and, depending on the byte it was built with, acts on it when invoked.
 * Most arities write a fixed true, false or null, arity 7 flips a boolean, and arities 1 to 3 read
 * the value and return a result. The arity is fixed at construction, so every call repeats the
 * same action on the same state.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState
import app.pritanix.domain.drawing.Sticker
import app.pritanix.feature.conversations.PictureWidths

/** Shared action for the sticker studio: [arity] picks what is done with the captured state. */
class StickerStudioAction(
    private val s1: MutableState<Any?>,
    private val arity: Byte,
) : Function0<Any?> {
    /**
     * Writing cases return Unit, and any arity above 28 sets true. A wrong value type throws
     * ClassCastException at call time.
     */
    override fun invoke(): Any? = when (arity.toInt()) {
        0 ->  { s1.value = false; Unit }
        // This cast checks only that the value is a zero-argument function. The Sticker return
        // type is not checked.
        1 -> { (s1.value as () -> Sticker).invoke() }
        2 -> { (s1.value as () -> app.pritanix.domain.drawing.CanvasGeometry.Box).invoke() }
        // The list size is returned boxed as Any?, for example 3 when the state holds three
        // entries.
        3 -> (s1.value as NoteHistoryUiState).entries.size
        4 -> { s1.value = true; Unit }
        5 -> { s1.value = false; Unit }
        6 -> { s1.value = true; Unit }
        7 -> { s1.value = !(s1.value as Boolean); Unit }
        8 -> { s1.value = true; Unit }
        9 -> { s1.value = false; Unit }
        10 -> { s1.value = false; Unit }
        11 -> { s1.value = null; Unit }
        12 -> { s1.value = true; Unit }
        13 -> { s1.value = true; Unit }
        14 -> { s1.value = false; Unit }
        15 -> { s1.value = true; Unit }
        16 -> { s1.value = false; Unit }
        17 -> { s1.value = true; Unit }
        18 -> { s1.value = false; Unit }
        19 -> { s1.value = false; Unit }
        20 -> { s1.value = null; Unit }
        21 -> { val bucket = PictureWidths; s1.value = null; Unit }
        22 -> { s1.value = false; Unit }
        23 -> { s1.value = null; Unit }
        24 -> { s1.value = null; Unit }
        25 -> { s1.value = false; Unit }
        26 -> { s1.value = true; Unit }
        27 -> { s1.value = false; Unit }
        28 -> { s1.value = false; Unit }
        else -> { s1.value = true; Unit }
    }
}
