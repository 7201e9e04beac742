/*
 * Builds a new ARGB_8888 bitmap by painting layers onto one canvas in a fixed order. The layers
 * are the base colour, then a tint and a radial vignette for parchment from version 2 on, then
 * lines or dots in one colour, then a grain of small square cells for parchment and textured
 * kinds. Line width, spacing and grain cell size all scale with the bitmap width, so the pattern
 * keeps its proportions at any resolution. The grain depends only on cell position, so the same
 * preset and size always give the same bitmap.
 */
package app.pritanix.core.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import app.pritanix.domain.drawing.PaperPreset;

import kotlin.collections.ArraysKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

/**
 * Renders a paper preset into a bitmap: the background, an optional parchment vignette, ruled or
 * grid lines, dots, and a grain of light and dark specks.
 */
public abstract class PaperTextureRenderer {
    private static final int NOISE_TILE = 600;
    private static final int PAPER_VIGNETTE_NEW = 449355876;

    public static Bitmap render(PaperPreset preset, int bgArgb, int widthPx, int heightPx) {
        int version = preset.version;
        final Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Parchment from before version 2 keeps its fixed base colour.
        int background = preset.kind.equals("parchment") && version < 2 ? -859454 : bgArgb;

        canvas.drawColor(background);
        if (preset.kind.equals("parchment") && version >= 2) {
            canvas.drawColor(PAPER_VIGNETTE_NEW);
            Paint paint = new Paint();
            // The gradient is centred, and its radius is half the diagonal, so the last stop lands
            // exactly on the corners; the first colour holds out to 55% of that radius, then
            // blends into the last.
            paint.setShader(new RadialGradient(widthPx / 2.0f, heightPx / 2.0f, (float) Math.hypot(widthPx / 2.0d, heightPx / 2.0d), new int[]{7031326, 7031326, 980109854}, new float[]{0.0f, 0.55f, 1.0f}, Shader.TileMode.CLAMP));
            canvas.drawRect(0.0f, 0.0f, widthPx, heightPx, paint);
        }
        // Flag 1 turns on anti-aliasing. This one paint draws the lines, the dots and later the
        // grain, whose colours replace the line colour.
        final Paint paint2 = new Paint(1);
        paint2.setColor(-4408132);
        float f = widthPx;
        // lineWidth and spacing are fractions of the width: a 1000 px bitmap with spacing 0.05
        // gets a line every 50 px, starting one spacing in from the edge.
        paint2.setStrokeWidth(f * preset.lineWidth);
        final float spacing = preset.spacing * f;
        String str = preset.kind;

        String[] arrays = {"ruled", "grid"};
        if (ArraysKt.toSet(arrays).contains(str)) {
            // Ruled and grid kinds both get horizontal lines; only grid adds the vertical lines
            // below.
            for (float y = spacing; y < heightPx; y += spacing) {
                canvas.drawLine(0.0f, y, f, y, paint2);
            }
        }
        if (str.equals("grid")) {
            for (float x = spacing; x < f; x += spacing) {
                canvas.drawLine(x, 0.0f, x, heightPx, paint2);
            }
        }

        if (str.equals("dots")) {
            for (float y2 = spacing; y2 < heightPx; y2 += spacing) {
                for (float x2 = spacing; x2 < f; x2 += spacing) {
                    // The dot radius reuses the stroke width, so dots scale with the preset's line
                    // width.
                    canvas.drawCircle(x2, y2, paint2.getStrokeWidth(), paint2);
                }
            }
        }

        String[] arrays2 = {"parchment", "textured"};
        if (ArraysKt.toSet(arrays2).contains(str)) {
            // Grain cell edge in pixels is one per 600 px of width, at least 1, so an 1800 px wide
            // bitmap gets 3 px cells.
            final int max = Math.max(1, widthPx / NOISE_TILE);
            IntProgression intProgressionStep = RangesKt.step(RangesKt.until((int) 0, (int) heightPx), max);
            int first = intProgressionStep.getFirst();
            int last = intProgressionStep.getLast();
            int step = intProgressionStep.getStep();
            // Skips the loop when the progression is empty, as with a height of 0. The loop then
            // ends by matching the progression's last value rather than by testing a bound.
            if (step <= 0 ? first >= last : first <= last) {
                while (true) {
                    final int y = first;
                    IntProgression intProgressionStep2 = RangesKt.step(RangesKt.until((int) 0, (int) widthPx), max);
                    int first2 = intProgressionStep2.getFirst();
                    int last2 = intProgressionStep2.getLast();
                    int step2 = intProgressionStep2.getStep();
                    if (step2 <= 0 ? first2 >= last2 : first2 <= last2) {
                        while (true) {
                            final int gx = first2;
                            // Hash of the grain cell decides whether its speck is dark or light.
                            int cell = (y / max * -669632447) ^ (gx / max * -1918454973);

                            // Shift-xor and multiply rounds spread the cell bits, so neighbouring
                            // cells get unrelated values.
                            int hash = (cell ^ (cell >>> 16)) * -2048144789;
                            hash = (hash ^ (hash >>> 13)) * -1028477387;
                            int mixed = hash ^ (hash >>> 16);
                            // The top 24 bits become a value in [0, 1), and a value below 0.5
                            // picks the first of the two colours.
                            float f3 = (mixed >>> 8) / 16777216.0F;
                            int bw = f3 < 0.5f ? 201326592 : 285212671;
                            paint2.setColor(bw);
                            // Each cell is one filled square of side max at its top-left corner;
                            // cells at the right or bottom edge may run past the bitmap and are
                            // clipped there.
                            canvas.drawRect(gx, y, gx + max, y + max, paint2);
                            if (gx == last2) {
                                break;
                            }
                            first2 = gx + step2;
                        }
                    }
                    if (y == last) {
                        break;
                    }
                    first = y + step;
                }
            }
        }
        return bitmap;
    }
}
