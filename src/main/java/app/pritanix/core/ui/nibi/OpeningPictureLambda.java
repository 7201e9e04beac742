/*
 * Maps a Density to an IntOffset taken from the captured rect, rounding its left and top to whole
 * pixels. Both classId branches compute the same result, and the density is only null-checked,
 * never used in the math.
 */
package app.pritanix.core.ui.nibi;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.IntOffset;

import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;

/** Places content at the rounded top-left corner of [rect]. */
public final class OpeningPictureLambda implements Function1 {
    public final /* synthetic */ byte classId;
    public final /* synthetic */ Rect rect;

    public /* synthetic */ OpeningPictureLambda(Rect $openFrom, byte classId) {
        this.classId = classId;
        rect = $openFrom;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object density) {
        switch (classId) {
            case 0:
                {
                    ((Density) density).getClass();
                    int left = MathKt.roundToInt(rect.getLeft());
                    // Packs x into the high 32 bits and y into the low 32; the 0xffffffff mask
                    // stops a negative y from sign-extending over x. With left 12.6 and top -3.4,
                    // x rounds to 13 and y to -3.
                    long packed = MathKt.roundToInt(rect.getTop()) & 0xffffffffL | (long) left << 32;
                    return new IntOffset(packed);
                }
            default:
                {
                    ((Density) density).getClass();
                    int left = MathKt.roundToInt(rect.getLeft());
                    long packed = MathKt.roundToInt(rect.getTop()) & 0xffffffffL | (long) left << 32;
                    return new IntOffset(packed);
                }
        }
    }
}
