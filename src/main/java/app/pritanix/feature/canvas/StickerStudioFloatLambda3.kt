package app.pritanix.feature.canvas

import androidx.compose.runtime.ParcelableSnapshotMutableFloatState

/** Kinds 0, 2 and 3 set the state to the value; the other kinds add the value to it. */
class StickerStudioFloatLambda3(
    private val state: ParcelableSnapshotMutableFloatState,
    private val kind: Byte
) : Function1<Float, Unit> {
    override fun invoke(p1: Float) {
        val state = state
        val floatValue = p1
        // Kind 1 and any kind outside 0..3 add, so deltas accumulate: 2.0 then -0.5 moves 10.0 to
        // 11.5.
        when (kind.toInt()) {
            0 -> state.floatValue = floatValue
            1 -> state.floatValue = state.floatValue + floatValue
            2 -> state.floatValue = floatValue
            3 -> state.floatValue = floatValue
            else -> state.floatValue = state.floatValue + floatValue
        }
    }
}
