/*
 * Holds the arguments of one PickerDragHandle call so that the runtime can run it again when its
 * recompose scope is invalidated. Each run passes the captured values on unchanged, together with
 * the composer it is given.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pritanix.core.ui.nibi

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

/** Runs [PickerDragHandle] again with its captured arguments when its scope is invalidated. */
class PickerDragHandleRestart(
    private val key: String,
    private val onDragStart: () -> Unit,
    private val onDrag: (Offset) -> Unit,
    private val onDragEnd: () -> Unit,
    private val color: Color,
    private val changed: Int,
    private val default: Int,
) : (Composer, Int) -> Unit {
    /**
     * The incoming changedFlags are ignored. Instead, the captured flags get their lowest bit set,
     * which the runtime treats as forcing recomposition, and go through updateChangedFlags, while
     * default is passed as captured.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        PickerDragHandle(
            key,
            onDragStart,
            onDrag,
            onDragEnd,
            color,
            composer,
            updateChangedFlags(changed or 1),
            default,
        )
    }
}
