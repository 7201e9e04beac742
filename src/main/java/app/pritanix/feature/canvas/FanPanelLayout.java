package app.pritanix.feature.canvas;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Where the fan panel's rows are: the arc, each row's y, each row's alpha, and the sliders.
 */
public final class FanPanelLayout {
    public final ArcGeometry geometry;
    public final Function1<FanRow, Float> rowY;
    public final Function1<FanRow, Float> alphaOf;
    public final Map sliders;

    public FanPanelLayout(ArcGeometry geometry, Function1<FanRow, Float> rowY, Function1<FanRow, Float> alphaOf, Map sliders) {
        // All four are null-checked here, so a layout never holds a null part.
        geometry.getClass();
        rowY.getClass();
        alphaOf.getClass();
        sliders.getClass();
        this.geometry = geometry;
        this.rowY = rowY;
        this.alphaOf = alphaOf;
        this.sliders = sliders;
    }

    public final boolean shows(FanRow fanRow) {
        fanRow.getClass();
        // Rows at 0.01 or below count as hidden, so a fading row
        // stops showing before reaching zero.
        return alphaOf.invoke(fanRow) > 0.01f;
    }
}
