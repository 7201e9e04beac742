package app.pritanix.core.drawing;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The offscreen bitmaps the live fill paths paint over paper.
 */
public final class FillUnderlay {
    public static final Paint INK_OVER_COLOUR;
    public static final Paint CUT_FROM_COLOUR;

    public final float paperWidth;
    public final float paperHeight;
    public final int bitmapWidth;
    public final int bitmapHeight;

    public final Bitmap ink;

    /** Lazy: created on the first see-through fill, so a page without one never allocates it. */
    public volatile Bitmap cut;

    /** Number of marks already painted into the two bitmaps, in the marks' order. */
    public int painted;

    public FillUnderlay(float paperWidth, float paperHeight, int bitmapWidth, int bitmapHeight) {
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        this.paperWidth = paperWidth;
        this.paperHeight = paperHeight;
        // Only ink is allocated up front, at bitmap size, which may differ from the paper size.
        this.ink = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Reads cut once, so the null check and the recycle see the same bitmap. Neither bitmap may be
     * drawn into after this.
     */
    public final void recycle() {
        ink.recycle();
        Bitmap c = cut;
        if (c != null) c.recycle();
    }

    static {
        Paint m = new Paint();
        // SRC_ATOP paints only where the destination already has alpha and keeps that alpha, so
        // ink never spreads past what is already coloured.
        m.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        INK_OVER_COLOUR = m;
        Paint m2 = new Paint();
        // DST_OUT erases the destination wherever the source is opaque.
        m2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        CUT_FROM_COLOUR = m2;
    }
}
