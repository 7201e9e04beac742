/*
 * Holds the canvas, tones and mat-unit scale that draw shares with its helpers, and builds the
 * geometry its band fills use. bands splits a rectangular ring into four trapezoids meeting on the
 * diagonals, and corners supplies the diagonal starts for the mitre lines. The shadow methods
 * paint a blurred, offset ring clipped to a rect, so the surround appears to shade it. castShadow
 * expects the canvas in mat units and converts to device pixels before delegating to castShadowPx.
 */
package app.pritanix.core.drawing;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.compose.ui.geometry.RoundRectKt;

import java.util.List;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/** Drawing state of the frame in mat units, with band geometry and shadow helpers. */
public final class FrameMuseumA$Mat {
    public final float h;
    public final Canvas g;
    /** One device pixel in mat units. */
    public final float px;
    /** The canvas scale: mat units → device px. */
    public final float scale;
    public final FrameTones tones;
    public final float w;

    public FrameMuseumA$Mat(
            final Canvas g,
            final FrameTones tones,
            final float w,
            final float h,
            final float scale) {
        this.g = g;
        this.tones = tones;
        this.w = w;
        this.h = h;
        this.scale = scale;
        // px and scale are reciprocal, so scaling the canvas by px cancels the mat transform.
        px = 1.0f / scale;
    }

    /** The four bands (top, left, right, bottom) of the ring between {@code inset} and the
     * rect inset by {@code depth}; neighbouring bands meet on the diagonals. */
    public static List<FrameMuseumA$Band> bands(final RectF inset, final float depth) {
        // Inset (0, 0, 100, 60) with depth 10 gives the top band (0,0), (100,0), (90,10), (10,10);
        // the across axes vary only along the band's normal.
        float w = inset.left,  h = inset.top,  x = inset.right,  z = inset.bottom;
        float a = w + depth,  b = h + depth,  c = x - depth,  d = z - depth;
        return RoundRectKt.listOf(new FrameMuseumA$Band[]{
                new FrameMuseumA$Band(0, -1, new float[]{w, h, x, h, c, b, a, b},
                        new float[]{0, h, 0, b}, new float[]{w, 0, x, 0}),
                new FrameMuseumA$Band(-1, 0, new float[]{w, h, a, b, a, d, w, z},
                        new float[]{w, 0, a, 0}, new float[]{0, h, 0, z}),
                new FrameMuseumA$Band(+1, 0, new float[]{x, h, x, z, c, d, c, b},
                        new float[]{x, 0, c, 0}, new float[]{0, h, 0, z}),
                new FrameMuseumA$Band(0, +1, new float[]{w, z, a, d, c, d, x, z},
                        new float[]{0, z, 0, d}, new float[]{w, 0, x, 0})});
    }

    /** The four corners of {@code b} as {x, y, dx, dy}, with (dx, dy) pointing inwards. */
    public static List<float[]> corners(final RectF b) {
        return RoundRectKt.listOf(new float[][]{
                new float[]{b.left, b.top, 1, 1}, new float[]{b.right, b.top, -1, 1},
                new float[]{b.left, b.bottom, 1, -1}, new float[]{b.right, b.bottom, -1, -1}});
    }

    /** {@link #castShadowPx} with the rect, offsets and blur given in mat units. */
    public final void castShadow(
            final RectF r,
            final float dx,
            final float dy,
            final float blur,
            final float alpha) {
        // Scaling by px returns to device pixels; the restore puts the mat transform back.
        int m0 = g.save();
        float k = px;
        g.scale(k, k);
        float scale = this.scale;
        castShadowPx(new RectF(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale),
                dx * scale, dy * scale, blur * scale, alpha);
        g.restoreToCount(m0);
    }

    /** Casts the blurred shadow of everything around {@code rect}, offset by (dx, dy),
     * onto {@code rect}; all values in device pixels. */
    public final void castShadowPx(
            final RectF rect,
            final float dx,
            final float dy,
            final float blur,
            final float alpha) {
        float sigma = blur / 2.0f;
        // The ring's outer edge lies past the offset plus four sigma plus 8 px, so its own blurred
        // edge never reaches rect.
        float off = (float) Math.hypot(dx, dy) + sigma * 4.0f + 8.0f, l = rect.left, t = rect.top, r = rect.right, b = rect.bottom;
        Path shape = new Path();
        shape.setFillType(Path.FillType.EVEN_ODD);
        shape.addRect(l - off, t - off, r + off, b + off, Path.Direction.CW);
        shape.addRect(rect, Path.Direction.CW);
        // The shifted ring covers the rect's sides it moves towards; positive offsets shade the
        // left and top edges.
        shape.offset(dx, dy);

        final Paint paint = FrameMuseumA.fill(Color.argb(
                RangesKt.coerceIn(MathKt.roundToInt(alpha * 255.0f), 0, 255), 30, 24, 16));
        float rad = sigma;
        // Inverts sigma = 0.57735·radius + 0.5 for BlurMaskFilter; blur 1 gives sigma 0.5 and
        // radius 0, which the 0.01 floor keeps positive.
        rad = (rad - 0.5f) / 0.57735f;
        paint.setMaskFilter(new BlurMaskFilter(Math.max(0.01f, rad), BlurMaskFilter.Blur.NORMAL));
        int m1 = g.save();
        // Keeps the shadow off everything outside rect.
        g.clipRect(rect);
        g.drawPath(shape, paint);
        g.restoreToCount(m1);
    }
}
