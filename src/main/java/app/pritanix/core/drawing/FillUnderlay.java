package app.pritanix.core.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import app.pritanix.domain.drawing.Mark;
import app.pritanix.domain.drawing.Sticker;

import java.util.List;

import kotlin.jvm.functions.Function1;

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

    /** The underlay covering the whole of a bitmap. */
    public static FillUnderlay forWhole(Bitmap paper) {
        // Paper and bitmap sizes match, so one paper unit is one pixel.
        return new FillUnderlay(paper.getWidth(), paper.getHeight(), paper.getWidth(), paper.getHeight());
    }

    /**
     * The two canvases a fill is painted into, each cropped to the clip when one
     * is given.
     *
     * Holds state — [painted] only advances.
     */
    public static final class Band {
        public final FillUnderlay underlay;
        public int painted;
        public final RectF area;
        public final Canvas inkCanvas;
        public Canvas cutCanvas;

        /** The destination window, or null when the whole page is being drawn. */
        public final Rect clip;

        /** Whether the mark at a given index is painted at all. */
        public final Function1<Integer, Boolean> reaches;

        public Band(FillUnderlay underlay) {
            this(underlay, null, 1);
        }

        public Band(FillUnderlay underlay, Rect clip, int defaults) {
            this.underlay = underlay;
            // Bit 0 of defaults means no clip was given.
            this.clip = (defaults & 1) != 0 ? null : clip;
            this.reaches = i -> true;
            // Copies the underlay's count; advance moves only this copy.
            this.painted = underlay.painted;
            this.inkCanvas = canvasOver(underlay.ink);
            Bitmap c = underlay.cut;
            this.cutCanvas = c != null ? canvasOver(c) : null;
            this.area = new RectF(0, 0, underlay.paperWidth, underlay.paperHeight);
        }

        /** Paint the marks of `marks` from [painted] up to `end`. */
        public final void advance(List<? extends Mark> marks, int end, Function1<? super Sticker, Bitmap> function) {
            // Nothing is painted when end is at or below painted. marks must hold at least end
            // entries.
            while (painted < end) {
                // The counter moves before the reaches check, so a skipped mark still counts as done
                // and is never retried.
                int i = painted++;
                if (!reaches.invoke(i)) continue;
                Mark mark = marks.get(i);
                RegionFillPainter.INSTANCE.paintOverColour(
                    inkCanvas, mark, area, underlay.paperWidth, underlay.paperHeight,
                    function
                );
                boolean seeThrough = RegionFillPainter.INSTANCE.isSeeThrough(mark);
                if (seeThrough) {
                    if (cutCanvas == null) {
                        Bitmap cut;
                        // Checked again under the underlay's lock, so two bands racing here share one
                        // cut bitmap.
                        synchronized (underlay) {
                            cut = underlay.cut;
                            if (cut == null) {
                                cut = Bitmap.createBitmap(underlay.bitmapWidth, underlay.bitmapHeight,
                                        Bitmap.Config.ARGB_8888);
                                underlay.cut = cut;
                            }
                        }
                        cutCanvas = canvasOver(cut);
                    }
                }
                // Once a cut canvas exists, every later mark paints into it, see-through or not.
                if (cutCanvas != null) {
                    RegionFillPainter.INSTANCE.paintCut(
                        cutCanvas, mark, area, underlay.paperWidth, underlay.paperHeight
                    );
                }
            }
        }

        public final Canvas canvasOver(Bitmap bitmap) {
            Canvas canvas = new Canvas(bitmap);
            Rect clip = this.clip;
            // A null clip leaves the whole bitmap drawable.
            if (clip != null) canvas.clipRect(clip);
            canvas.translate(0.0F, 0.0F);
            return canvas;
        }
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
