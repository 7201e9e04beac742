/*
 * Serves as one Function2 class for two unrelated jobs, chosen by classId: 0 restarts AttentionDot
 * with its saved color, description, modifier and size, and 1 applies one step of a CanvasZoom
 * animation. Each constructor fixes classId and fills the shared fields, so firstArg, secondArg,
 * longArg and floatArg mean different things in each branch. invoke reads classId and casts its
 * two arguments to match that branch.
 */
package app.pritanix.core.ui;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.geometry.Offset;

import app.pritanix.feature.canvas.CanvasZoom;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AttentionDotLambda implements Function2 {
    public final /* synthetic */ byte classId;
    public final /* synthetic */ Object firstArg;
    public final /* synthetic */ long longArg;
    public final /* synthetic */ Object secondArg;
    public final /* synthetic */ float floatArg;

    /**
     * The changed value is not stored; the restart always passes its own flags instead.
     */
    public /* synthetic */ AttentionDotLambda(long color, String description, Modifier modifier, float size, int changed) {
        classId = 0;
        longArg = color;
        firstArg = description;
        secondArg = modifier;
        floatArg = size;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerExt, Object changed2) {
        byte b = classId;
        Unit content$def = Unit.INSTANCE;
        switch (b) {
            case 0:
                {
                    String description = (String) firstArg;
                    Modifier modifier = (Modifier) secondArg;
                    GapComposer composer = (GapComposer) composerExt;
                    ((Integer) changed2).getClass();
                    // Passes the force bit 1 so the restarted call runs its body instead of
                    // skipping.
                    int updateChangedFlags = Updater.updateChangedFlags(1);
                    AttentionDotKt.AttentionDot_CqoSGlc(longArg, description, modifier, floatArg, composer, updateChangedFlags);
                    return content$def;
                }
            // Any classId other than 0 is treated as the zoom step; here the first argument is the
            // animated fraction and the second is only null-checked.
            default:
                {
                    CanvasZoom canvasZoom = (CanvasZoom) firstArg;
                    Pair to = (Pair) secondArg;
                    float fraction = (Float) composerExt;
                    ((Float) changed2).getClass();
                    float toScale = ((Number) to.first).floatValue();
                    float fromScale = floatArg;
                    // Linear interpolation of scale: from 1.0 to 3.0 at fraction 0.5 gives (3 - 1)
                    // * 0.5 + 1 = 2.0.
                    canvasZoom.scale$delegate.setFloatValue((toScale - fromScale) * fraction + fromScale);
                    long toPan = ((Offset) to.second).packedValue;
                    long anchor = longArg;
                    // Pan moves the same way from the anchor toward the target offset: anchor +
                    // fraction * (target - anchor), so fraction 0 leaves it at the anchor and
                    // fraction 1 reaches the target.
                    long pan = Offset.plus_MK_Hz9U(anchor, Offset.times_tuRUvjQ(fraction, Offset.minus_MK_Hz9U(toPan, anchor)));
                    canvasZoom.pan$delegate.setValue(new Offset(pan));
                    return content$def;
                }
        }
    }

    public /* synthetic */ AttentionDotLambda(CanvasZoom this_animateTo, float $from, Pair $to, long $anchor) {
        classId = 1;
        firstArg = this_animateTo;
        floatArg = $from;
        secondArg = $to;
        longArg = $anchor;
    }
}
