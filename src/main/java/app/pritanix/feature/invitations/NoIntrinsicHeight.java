/*
 * Wraps a Compose layout node so that intrinsic height queries answer zero, while real measurement
 * still uses the child's own size. Compose calls minIntrinsicHeight and maxIntrinsicHeight when a
 * parent sizes from intrinsics, and calls measure_3p2s80s during layout. all, foldIn and then make
 * this behave as a single element in a Modifier chain.
 */
package app.pritanix.feature.invitations;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.PainterNode$$ExternalSyntheticLambda0;
import androidx.compose.ui.layout.LayoutModifier;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureResult;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.layout.Placeable;
import androidx.compose.ui.node.LookaheadCapablePlaceable;

import kotlin.collections.EmptyMap;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Reports zero min and max intrinsic height for what it wraps; measurement and placement
 * are passed through unchanged.
 */
public final class NoIntrinsicHeight implements LayoutModifier {
    /**
     * One shared instance; the modifier has no state, so every use can reuse it.
     */
    public static final NoIntrinsicHeight INSTANCE = new NoIntrinsicHeight();

    private NoIntrinsicHeight() {}

    @Override
    public final boolean all(Function1 function1) {
        return (Boolean) function1.invoke(this);
    }

    @Override
    public final Object foldIn(Object obj, Function2 function2) {
        return function2.invoke(obj, this);
    }

    /**
     * Returns 0 for any width, so a parent that adds up intrinsic heights counts nothing for this
     * child; the getClass call only rejects a null measurable.
     */
    @Override // androidx.compose.ui.layout.LayoutModifier
    public final int maxIntrinsicHeight(LookaheadCapablePlaceable lookaheadCapablePlaceable, Measurable measurable, int width) {
        measurable.getClass();
        return 0;
    }

    @Override
    public final MeasureResult measure_3p2s80s(MeasureScope measureScope, Measurable measurable, long constraints) {
        measurable.getClass();
        // Measures with the incoming constraints as given, then reports the placeable's own width
        // and height and no alignment lines, since the map passed to layout is empty.
        Placeable placeable = measurable.measure_BRTryo0(constraints);
        int width = placeable.width;
        int height = placeable.height;
        PainterNode$$ExternalSyntheticLambda0 placeAction = new PainterNode$$ExternalSyntheticLambda0(placeable, (byte) 20);
        EmptyMap emptyMap = EmptyMap.INSTANCE;
        return measureScope.layout(width, height, emptyMap, placeAction);
    }

    @Override // androidx.compose.ui.layout.LayoutModifier
    public final int minIntrinsicHeight(LookaheadCapablePlaceable lookaheadCapablePlaceable, Measurable measurable, int width) {
        measurable.getClass();
        return 0;
    }

    @Override
    public final Modifier then(Modifier modifier) {
        return LayoutModifier.super.then(modifier);
    }
}
