package app.pritanix.core.drawing;

import android.text.StaticLayout;

/** A laid-out text block plus the dimensions it occupies (its box plus padding). */
public final class TextBlock {
    public final StaticLayout layout;
    public final float width;
    public final float height;
    /**
     * Vertical offset of the layout inside the box. Width and height already include padding on
     * both sides.
     */
    public final float paddingY;

    public TextBlock(StaticLayout layout, float width, float height, float paddingY) {
        this.layout = layout;
        this.width = width;
        this.height = height;
        this.paddingY = paddingY;
    }
}
