package app.pritanix.core.drawing;

import android.graphics.Bitmap;

public abstract class FillUnderlay$Companion {
    /** The underlay covering the whole of a bitmap. */
    public static FillUnderlay forWhole(Bitmap paper) {
        // Paper and bitmap sizes match, so one paper unit is one pixel.
        return new FillUnderlay(paper.getWidth(), paper.getHeight(), paper.getWidth(), paper.getHeight());
    }
}
