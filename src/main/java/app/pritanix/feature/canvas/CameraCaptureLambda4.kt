/*
 * Writes the value passed to invoke into one of two snapshot states, and classId picks which one.
 * Variant 0 stores an Int and sets the other state to false. Variant 1 stores a nullable String
 * and resets the Int state to 0 when the string is null.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import kotlin.Unit
import kotlin.jvm.functions.Function1

class CameraCaptureLambda4 private constructor(
    val state: ParcelableSnapshotMutableIntState,
    val state1: MutableState<Any?>,
    val classId: Byte
) : Function1<Any?, Unit> {
    /**
     * Swaps the arguments so that the field state always holds the Int state, whatever order the
     * caller uses.
     */
    constructor(state: MutableState<Any?>, state2: ParcelableSnapshotMutableIntState) : this(
        state2,
        state,
        1.toByte()
    )

    constructor(state: ParcelableSnapshotMutableIntState, state1: MutableState<Any?>) : this(
        state,
        state1,
        0.toByte()
    )

    override fun invoke(p1: Any?) {
        when (classId) {
            0.toByte() -> {
                state.value = p1 as Int
                state1.value = false
                return
            }

            else -> {}
        }
        val path = p1 as String?
        state1.value = path
        // A null path also zeroes the counter, so clearing the path resets both states together.
        if (path == null) state.value = 0
        return
    }
}
