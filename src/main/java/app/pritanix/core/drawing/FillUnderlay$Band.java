package app.pritanix.core.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import app.pritanix.MainActivityKt$$ExternalSyntheticLambda1;
import app.pritanix.domain.drawing.Mark;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * The two canvases a fill is painted into, each cropped to the clip when one
 * is given.
 *
 * Holds state — [painted] only advances.
 */
public final class FillUnderlay$Band {
    public final FillUnderlay this$0;
    public int painted;
    public final RectF area;
    public final Canvas inkCanvas;
    public Canvas cutCanvas;

    /** The destination window, or null when the whole page is being drawn. */
    public final Rect clip;

    /** Whether the mark at a given index is painted at all. */
    public final Function1<Integer, Boolean> reaches;

    public FillUnderlay$Band(FillUnderlay underlay, Rect clip, int defaults) {
        this.this$0 = underlay;
        // Bit 0 of defaults means no clip was given.
        this.clip = (defaults & 1) != 0 ? null : clip;
        this.reaches = new MainActivityKt$$ExternalSyntheticLambda1((byte) 3);
        // Copies the underlay's count; advance moves only this copy.
        this.painted = underlay.painted;
        this.inkCanvas = canvasOver(underlay.ink);
        Bitmap c = underlay.cut;
        this.cutCanvas = c != null ? canvasOver(c) : null;
        this.area = new RectF(0, 0, underlay.paperWidth, underlay.paperHeight);
    }

    /** Paint the marks of `marks` from [painted] up to `end`. */
    public final void advance(List<? extends Mark> marks, int end, Function1 function) {
        // Nothing is painted when end is at or below painted. marks must hold at least end
        // entries.
        while (painted < end) {
            // The counter moves before the reaches check, so a skipped mark still counts as done
            // and is never retried.
            int i = painted++;
            if (!reaches.invoke(i)) continue;
            Mark mark = marks.get(i);
            RegionFillPainter.paintOverColour$core(
                inkCanvas, mark, area, this$0.paperWidth, this$0.paperHeight,
                function
            );
            boolean seeThrough = RegionFillPainter.isSeeThrough$core(mark);
            if (seeThrough) {
                if (cutCanvas == null) {
                    FillUnderlay underlay = this$0;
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
                RegionFillPainter.paintCut$core(
                    cutCanvas, mark, area, this$0.paperWidth, this$0.paperHeight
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
