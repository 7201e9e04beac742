/*
 * Acts as a one-argument function whose behaviour is picked by classId and set by the two integers
 * first and second. Case 0 returns a numeric Pair's squared distance from the point (first,
 * second). Case 1 deletes up to first code points before the selection and second after it in a
 * TextFieldBuffer. Case 2 builds IntOffset(-first, second) from a Density, and any other id builds
 * IntOffset(first, second).
 */
package app.pritanix.domain.home

import androidx.compose.foundation.internal.throwIllegalArgumentException
import androidx.compose.foundation.text.input.TextFieldBuffer
import androidx.compose.foundation.text.input.internal.imeDelete
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

private class HomeLayoutOffsets(private val first: Int, private val second: Int, private val classId: Byte) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? = when (this.classId) {
        // This is a squared distance with no square root: for first=3, second=4 and the pair (6,
        // 8) the result is 9 + 16 = 25.
        0.toByte() -> (((p0 as Pair<*, *>).first as Number).toInt() - first) * (((p0 as Pair<*, *>).first as Number).toInt() - first) + (((p0 as Pair<*, *>).second as Number).toInt() - second) * (((p0 as Pair<*, *>).second as Number).toInt() - second)
        1.toByte() -> {
            val buffer: TextFieldBuffer = (p0 as TextFieldBuffer)
            if (first < 0 || second < 0) {
                throwIllegalArgumentException("Expected lengthBeforeCursor and lengthAfterCursor to be non-negative, " + "were $first and $second respectively.")
            }
            // Count chars before the cursor, keeping surrogate pairs whole
            var lengthBefore = 0
            for (step in 0 until first) {
                val next = lengthBefore + 1
                // Once the start of the text is reached, lengthBefore is clamped to the selection
                // start.
                if (buffer.selectionInChars.min <= next) {
                    lengthBefore = buffer.selectionInChars.min
                    break
                }
                val char: Char = buffer.buffer[buffer.selectionInChars.min - next - 1]
                val nextChar: Char = buffer.buffer[buffer.selectionInChars.min - next]
                // A high surrogate followed by a low one is one step but two chars: with the
                // cursor at 3 after "a" and a pair at 1 and 2, the first step gives 2.
                if (char.isHighSurrogate() && nextChar.isLowSurrogate()) {
                    lengthBefore += 2
                } else {
                    lengthBefore = next
                }
            }
            // Count chars after the cursor, keeping surrogate pairs whole
            var lengthAfter = 0
            for (step in 0 until second) {
                val next = lengthAfter + 1
                if (buffer.selectionInChars.max + next >= buffer.buffer.length) {
                    lengthAfter = buffer.buffer.length - buffer.selectionInChars.max
                    break
                }
                val char: Char = buffer.buffer[buffer.selectionInChars.max + next - 1]
                val nextChar: Char = buffer.buffer[buffer.selectionInChars.max + next]
                if (char.isHighSurrogate() && nextChar.isLowSurrogate()) {
                    lengthAfter += 2
                } else {
                    lengthAfter = next
                }
            }
            // The range after the cursor is deleted first, so that the indices of the range before
            // it are not shifted.
            buffer.imeDelete(buffer.selectionInChars.max, buffer.selectionInChars.max + lengthAfter)
            buffer.imeDelete(buffer.selectionInChars.min - lengthBefore, buffer.selectionInChars.min)
            Unit
        }
        2.toByte() -> (p0 as Density).run { IntOffset(-first, second) }
        else -> (p0 as Density).run { IntOffset(first, second) }
    }
}
