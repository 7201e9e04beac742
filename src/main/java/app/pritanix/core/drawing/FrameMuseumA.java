/*
 * Paints a museum-style frame into the band of width strokeWidthPx around a rectangle, leaving the
 * rectangle untouched apart from a thin shadow at its edge. draw sizes the rim, the flat mat and
 * the bevel from the stroke width in its own mat units, then scales the canvas so their sum fills
 * exactly strokeWidthPx. It paints back to front inside one offscreen layer: the shadow on the
 * artwork, the mat surface, the bevel, the rim's shadow, then the rim. A Mat carries
 * the canvas, tones and scale and supplies the trapezoid bands every gradient is drawn in. light
 * turns a slope on a band into diffuse and specular factors, applied in linear light before css
 * converts back to sRGB.
 */
package app.pritanix.core.drawing;

import android.graphics.Bitmap;
import java.util.List;
import kotlin.collections.CollectionsKt;
import android.graphics.BlurMaskFilter;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import app.pritanix.domain.drawing.StrokeNoise;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/**
 * Museum frame "A": an off-white mat with a bevelled inner edge around the artwork, framed
 * by a profiled, lit rim with a sheen and fine grain strokes.
 */
public abstract class FrameMuseumA {
    /**
     * A zero vector yields NaN components; light never passes one because its z is always 1.
     */
    public static float[] norm3(float x, float y, float z) {
        float l = (float) Math.sqrt(x * x + y * y + z * z);
        return new float[]{x / l, y / l, z / l};
    }

    // Direction towards the light, and the half vector between it and the view direction.
    public static final float[] LIGHT = norm3(-0.52f, -0.64f, 0.56f);
    /**
     * The view direction is +z, so adding 1 to the light's z before normalising gives the half
     * vector used for the specular term.
     */
    public static final float[] HALF = norm3(LIGHT[0], LIGHT[1], LIGHT[2] + 1);

    // Rim cross-section: {position across the rim 0..1, slope}, interpolated linearly.
    public static final float[][] PROFILE = {
            {0f, 1.6f}, {0.035f, 1.1f}, {0.08f, 0.55f}, {0.14f, 0.22f}, {0.22f, 0.08f},
            {0.5f, 0f}, {0.7f, -0.06f}, {0.78f, -0.22f}, {0.84f, -0.6f}, {0.875f, -1.05f},
            {0.9f, -1.5f}, {0.93f, 0.05f}, {1f, 0f},
    };

    /**
     * Converted to linear light with toLinear before the bevel shades it; 253 becomes about 0.982.
     */
    public static final float[] CORE = {253, 252, 249}; // mat core colour (sRGB)

    /**
     * Scales a linear-light colour by mult and converts each channel to sRGB; toSrgb clamps, so
     * channels above 1 saturate at 255, and linear 0.5 at mult 1 gives 188.
     */
    public static int css(float[] lin, float mult) {
        return android.graphics.Color.rgb(toSrgb(lin[0] * mult), toSrgb(lin[1] * mult), toSrgb(lin[2] * mult));
    }

    /** Draws the frame around {@code rect}, reaching {@code strokeWidthPx} beyond it on every side. */
    public static void draw(Canvas canvas, RectF rect, float strokeWidthPx, int tone) {
        // Writing !(x > 0) also rejects a NaN stroke width.
        if (!(strokeWidthPx > 0) || rect.width() <= 0 || rect.height() <= 0) return;
        // The stroke as a share of the shorter side, clamped to 2..12; stroke 40 on a 400×300 rect
        // gives 45·40/300 = 6.
        float vh = RangesKt.coerceIn(45 * strokeWidthPx / Math.min(rect.width(), rect.height()), 2f, 12f);
        float minor = 400f;
        // Rim width m_pw, flat mat m_ph and bevel depth m_pd in mat units; with vh 6 they are
        // 19.78, 42.8 and 3.126.
        final float m_pw = 2.5f + vh / 100 * minor * 0.72f, m_ph = 14 + vh / 100 * minor * 1.2f;
        final float m_pd = RangesKt.coerceIn(m_ph * 0.045f + 1.2f, 1.6f, 5f);
        // m_ov is the distance from outer edge to opening, 65.706 here, so m_scale = 40/65.706 ≈
        // 0.609 and the opening lands exactly on rect.
        final float m_ov = m_pw + m_ph + m_pd, m_scale = strokeWidthPx / m_ov;
        RectF frame = new RectF(rect);
        frame.inset(-strokeWidthPx, -strokeWidthPx);
        int save = canvas.save();
        canvas.clipRect(frame);
        canvas.saveLayer(frame, null);
        canvas.translate(frame.left, frame.top);
        // From here on, coordinates are mat units with the frame's top-left corner at 0, 0.
        canvas.scale(m_scale, m_scale);
        {
            final FrameTones T = new FrameTones(tone);
            final float MW = frame.width() / m_scale, MH = frame.height() / m_scale;
            final Mat mat = new Mat(canvas, T, MW, MH, m_scale);
            final float m_pxU = mat.px;
            // With m_pw 19.78 and scale 0.609 the rim becomes 12 device pixels, about 19.71 mat
            // units.
            final float m_bx = MathKt.roundToInt(m_pw * m_scale) / m_scale; // rim width on whole device pixels
            // The flat mat ends at m_sd and the bevel runs from there to the opening at m_ov.
            final float m_sd = m_ov - m_pd;
            final float fW = MW - m_bx, fH = MH - m_bx;                   // inner edge of the rim
            final RectF opening = new RectF(m_ov, m_ov, MW - m_ov, MH - m_ov);
            final RectF seam = new RectF(m_sd, m_sd, MW - m_sd, MH - m_sd);
            final RectF top = new RectF(m_bx, m_bx, fW, fH);
// ===== the mat's shadow inside the opening, drawn in device pixels =====
            int m_c0 = canvas.save();
            // Multiplying by m_pxU cancels m_scale, so this block works in device pixels from the
            // frame's corner.
            canvas.scale(m_pxU, m_pxU);
            final RectF inner = new RectF(opening.left * m_scale, opening.top * m_scale,
                    opening.right * m_scale, opening.bottom * m_scale);
            // The shadow is confined to a 3 px ring just inside the opening, between inner and
            // band.
            float gap = 3;
            final RectF band = new RectF(inner);
            band.inset(gap, gap);
            canvas.clipRect(inner);
            canvas.clipOutRect(band);
            // A separate layer lets the DST_OUT pass below remove shadow only, not the artwork
            // already beneath it.
            canvas.saveLayer(inner, null);
            // A soft shadow offset by about half the bevel depth, landing on the opening's top and
            // left edges, then a tight unshifted one.
            mat.castShadowPx(inner, m_pd * 0.45f * m_scale, m_pd * 0.55f * m_scale,
                    m_pd * 0.9f * 0.6f * m_scale, 0.42f);
            mat.castShadowPx(inner, 0, 0, m_scale * 1.2f, 0.35f);
            {
                // fade the shadow out across the narrow strip along the opening
                final Paint er = new Paint(Paint.ANTI_ALIAS_FLAG);
                er.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // Each gradient runs from clear at the opening edge to opaque 3 px in, so the
                // shadow stays at the edge and is fully erased at the ring's inner side.
                for (Band b : Mat.bands(inner, gap)) {
                    er.setShader(gradient(b.across, new int[]{0, 0xFF000000}, new float[]{0f, 1f}));
                    canvas.drawPath(quad(b.quad), er);
                }
            }
            // Pops the device-pixel scale, the ring clip and the shadow layer at once.
            canvas.restoreToCount(m_c0);
            // Everything painted after this stays out of the artwork.
            canvas.clipOutRect(opening);
// ===== mat surface: paper gradient and tiled grain =====
            Paint paper = fill(0xFF000000);
            paper.setShader(new LinearGradient(top.left, top.top, top.right, top.bottom,
                    Color.rgb(246, 243, 235), Color.rgb(236, 232, 222), Shader.TileMode.CLAMP));
            // The 1-unit overdraw reaches under the rim, which is painted over it later.
            mat.g.drawRect(top.left - 1, top.top - 1, top.right + 1, top.bottom + 1, paper);
            int[] grain = new int[192 * 192];
            int seed = 7;
            // Fixed seed 7 gives the same grain on every call; r = 0.25 gives grey 70 at alpha 11,
            // and r = 0.9 gives white at alpha 24.
            for (int gi = 0; gi < grain.length; gi++) {
                // integer hash of the running seed, mapped to [0, 1)
                seed += 1831565813;
                int h1 = (seed ^ seed >>> 15) * (seed | 1);
                int h2 = ((h1 ^ h1 >>> 7) * (h1 | 61) + h1) ^ h1;
                double r = ((h2 ^ h2 >>> 14) & 0xffffffffL) / 4294967296.0;
                boolean dark = r < 0.5;
                int v = dark ? 70 : 255;
                grain[gi] = Color.argb((int) Math.round((dark ? 22 : 30) * (Math.abs(r - 0.5) * 2.0)), v, v, v);
            }
            Bitmap grainBitmap = Bitmap.createBitmap(grain, 192, 192, Bitmap.Config.ARGB_8888);
            Shader grainShader = new BitmapShader(grainBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Matrix grainMatrix = new Matrix();
            // Scaling the tile by m_pxU makes each grain texel cover one device pixel at any frame
            // size.
            grainMatrix.setScale(m_pxU, m_pxU);
            grainShader.setLocalMatrix(grainMatrix);
            Paint grainPaint = fill(0xFF000000);
            grainPaint.setShader(grainShader);
            canvas.drawRect(top, grainPaint);
// ===== the mat's bevelled inner edge =====
            final float[] rcf = new float[3];
            for (int ic = 0; ic < 3; ic++) rcf[ic] = toLinear(CORE[ic]);
            Path bevel = new Path();
            // EVEN_ODD makes the path the ring between seam and opening, filled at 82% of the core
            // colour beneath the band gradients.
            bevel.setFillType(Path.FillType.EVEN_ODD);
            bevel.addRect(seam, Path.Direction.CW);
            bevel.addRect(opening, Path.Direction.CW);
            canvas.drawPath(bevel, fill(css(rcf, 0.82f)));
            for (Band b : Mat.bands(seam, m_pd)) {
                float[] bstops = {0f, 0.5f, 1f};
                int[] bcols = new int[3];
                for (int bi = 0; bi < 3; bi++) {
                    float bt = bstops[bi];
                    // Slope −1 deepening to −1.15 across the band; the diffuse remap sends its
                    // floor 0.62 to 0.74 and a flat face's 1 to 0.90, then darkens up to 4%
                    // towards the opening.
                    bcols[bi] = css(rcf, (1 - bt * 0.04f)
                            * ((light(b.ox, b.oy, -1 - 0.15f * bt, 0.62f, 0, 1)[0] - 0.62f) * 0.24f / 0.57f + 0.74f));
                }
                Paint bp = fill(0xFF000000);
                bp.setShader(gradient(b.across, bcols, bstops));
                canvas.drawPath(quad(b.quad), bp);
            }
            {
                final Paint rp = new Paint(Paint.ANTI_ALIAS_FLAG);
                rp.setStyle(Paint.Style.STROKE);
                float lw = m_pxU;
                rp.setStrokeWidth(lw);
                rp.setColor(0xBFFFFFFF);
                // Insetting by half the stroke keeps the 1 px highlight wholly inside the seam
                // rect, along the bevel's outer edge.
                mat.g.drawRect(seam.left + lw / 2, seam.top + lw / 2, seam.right - lw / 2,
                        seam.bottom - lw / 2, rp);
            }
            Paint seamLine = line(Color.argb(56, 120, 110, 95), m_pxU);
            // Lines from each seam corner inward along the diagonal by m_pd mark where the bevel
            // bands meet.
            for (float[] c : Mat.corners(seam)) {
                mat.g.drawLine(c[0], c[1], c[2] * m_pd + c[0], c[3] * m_pd + c[1], seamLine);
            }
// ===== the rim's shadow on the mat =====
            float sshift = 0.16f * m_bx + 1.2f;
            mat.castShadow(top, sshift * 0.55f, sshift * 0.7f, sshift * 1.6f, 0.34f);
            mat.castShadow(top, 0, 0, m_bx * 0.03f + 1.4f, 0.32f);
// ===== the rim: tone colour, profile lighting, sheen and grain strokes =====
            FrameTones tones = mat.tones;
            // Rises from 0 at tone luminance 0.6 to 1 at 0.95; it raises the rim's diffuse floor
            // and weakens its dark grain strokes.
            float fglt = RangesKt.coerceIn((tones.lum - 0.6f) / 0.35f, 0f, 1f);
            float[] m = new float[3];
            for (int im = 0; im < 3; im++) m[im] = toLinear(tones.arr[im]);
            float lum = 0.2126f * m[0] + 0.7152f * m[1] + 0.0722f * m[2];
            // The luma weights sum to 1, so adding the shortfall to every channel lifts luminance
            // to exactly 0.022, and the scaling below caps it at 0.8.
            if (lum < 0.022f) for (int im = 0; im < 3; im++) m[im] += 0.022f - lum;
            if (lum > 0.8f) for (int im = 0; im < 3; im++) m[im] *= 0.8f / lum;
            float[] tint = new float[3];
            // Mixes the tone 45% towards white for the specular term.
            for (int im = 0; im < 3; im++) tint[im] = m[im] * 0.55f + 0.45f;
            Path rim = new Path();
            rim.setFillType(Path.FillType.EVEN_ODD);
            rim.addRect(0, 0, mat.w, mat.h, Path.Direction.CW);
            rim.addRect(m_bx, m_bx, fW, fH, Path.Direction.CW);
            canvas.drawPath(rim, fill(css(m, 0.8f)));
            for (Band b : Mat.bands(new RectF(0, 0, MW, MH), m_bx)) {
                final float[] pts = new float[45];
                // p runs from 0 at the band's outer edge to 1 at its inner edge.
                for (int kp = 0; kp < 45; kp++) pts[kp] = kp / 44f;
                final int[] cols = new int[45];
                for (int kp = 0; kp < 45; kp++) {
                    float p = pts[kp];
                    // slope of the rim profile at p
                    float rough = 0;
                    // Interpolates PROFILE at p; p = 0.1 gives 0.55 − 0.02·0.33/0.06 = 0.44. p
                    // never passes 1, the last entry, so a segment is always found.
                    for (int ip = 1; ip < PROFILE.length; ip++) {
                        if (p <= PROFILE[ip][0]) {
                            rough = (p - PROFILE[ip - 1][0]) * (PROFILE[ip][1] - PROFILE[ip - 1][1])
                                    / (PROFILE[ip][0] - PROFILE[ip - 1][0]) + PROFILE[ip - 1][1];
                            break;
                        }
                    }
                    // The diffuse floor goes from 0.28 to 0.58 with fglt; the specular term uses
                    // weight 0.5 and exponent 22.
                    float[] ph = light(b.ox, b.oy, rough, fglt * 0.3f + 0.28f, 0.5f, 22);
                    // Darkens the groove between 0.86 and 0.93 to 80% and the lip beyond it to
                    // 90%.
                    float cavK = p > 0.86f && p < 0.93f ? 0.8f : (p >= 0.93f ? 0.9f : 1f);
                    float[] col = new float[3];
                    for (int ic = 0; ic < 3; ic++)
                        col[ic] = tint[ic] * ph[1] * 0.6f + m[ic] * ph[0] * cavK;
                    cols[kp] = css(col, 1);
                }
                int bc = canvas.save();
                // Each fill covers the whole frame but is clipped to the band's trapezoid, so
                // bands meet on the diagonals.
                canvas.clipPath(quad(b.quad));
                Paint bp = fill(0xFF000000);
                bp.setShader(gradient(b.across, cols, pts));
                mat.g.drawRect(0, 0, mat.w, mat.h, bp);
                Paint sheen = fill(0xFF000000);
                // Top and left bands (ox + oy < 0) get alpha 26 of white sheen rather than 13,
                // clear by 45% and faintly black at the far end.
                sheen.setShader(gradient(b.along,
                        new int[]{Color.argb(b.ox + b.oy < 0 ? 26 : 13, 255, 255, 255),
                                Color.argb(0, 255, 255, 255), Color.argb(15, 0, 0, 0)},
                        new float[]{0f, 0.45f, 1f}));
                mat.g.drawRect(0, 0, mat.w, mat.h, sheen);
                // grain strokes running along the band
                // Distinct repeatable seeds: 24 top, 28 left, 34 right, 38 bottom.
                StrokeNoise noise = new StrokeNoise((int) (7 * b.oy + (b.ox * 3 + 31)));
                int sign = b.ox < 0 ? -1 : (b.ox == 0 ? 0 : 1);
                // Top and bottom bands take horizontal strokes across the frame width, side bands
                // vertical ones down its height.
                boolean across = sign == 0;
                // A 12 px rim gives ceil(10.8) = 11 rows.
                int repeat = (int) (float) Math.ceil(m_bx * m_scale * 0.9f);
                float width = across ? MW : MH;
                Paint lp = line(0, m_pxU);
                for (int i = 0; i < repeat; i++) {
                    // Distance of this row in from the band's outer edge.
                    float jpos = (float) noise.nextDouble() * m_bx;
                    float seg;
                    // Each stroke is 20 plus up to 140 units long, followed by a gap of up to 30.
                    for (float pos = 0; pos < width; pos = (float) noise.nextDouble() * 30 + seg + pos) {
                        seg = (float) noise.nextDouble() * 140 + 20;
                        float al = (float) noise.nextDouble() * 0.03f + 0.008f;
                        int col;
                        if (noise.nextDouble() < 0.5) {
                            col = Color.argb(RangesKt.coerceIn(MathKt.roundToInt(al * 255), 0, 255), 255, 255, 255);
                        } else {
                            // Dark strokes keep 0.7 of al at fglt 0 and 0.3 at fglt 1.
                            col = Color.argb(RangesKt.coerceIn(MathKt.roundToInt((0.7f - 0.4f * fglt) * al * 255),
                                    0, 255), 0, 0, 0);
                        }
                        lp.setColor(col);
                        if (across) {
                            float y = b.oy < 0 ? jpos : MH - jpos;
                            mat.g.drawLine(pos, y, pos + seg, y, lp);
                        } else {
                            float x = sign < 0 ? jpos : MW - jpos;
                            mat.g.drawLine(x, pos, x, pos + seg, lp);
                        }
                    }
                }
                canvas.restoreToCount(bc);
            }
            Paint cornerLine = line(Color.argb(71, 0, 0, 0), m_pxU);
            // Dark lines from half a unit inside each outer corner to 0.9 of the rim width along
            // the diagonal.
            for (float[] c : Mat.corners(new RectF(0, 0, MW, MH))) {
                float bx = c[2] * m_bx * 0.9f + c[0], by = c[3] * m_bx * 0.9f + c[1];
                mat.g.drawLine(c[2] * 0.5f + c[0], 0.5f * c[3] + c[1], bx, by, cornerLine);
            }
            // the rim's outer edge line
            mat.g.drawRect(m_pxU / 2, m_pxU / 2, MW - m_pxU / 2, MH - m_pxU / 2,
                    line(Color.argb(89, 0, 0, 0), m_pxU));
        }
        // Pops both layers, the clip, translate and scale, compositing the frame onto the canvas.
        canvas.restoreToCount(save);
    }

    // ===== Android plumbing =====

    public static Paint fill(int argb) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(argb);
        return p;
    }

    public static Paint line(int argb, float w) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(w);
        p.setColor(argb);
        return p;
    }

    /**
     * a holds x0, y0, x1, y1; CLAMP extends the end colours past the axis, which fills the rest of
     * each clipped band.
     */
    public static LinearGradient gradient(float[] a, int[] colors, float[] positions) {
        return new LinearGradient(a[0], a[1], a[2], a[3], colors, positions, Shader.TileMode.CLAMP);
    }

    /** sRGB [0,255] → linear light. */
    public static float toLinear(float v) {
        float c = v / 255;
        return c <= 0.04045f ? c / 12.92f : (float) Math.pow((c + 0.055f) / 1.055f, 2.4f);
    }

    /** linear [0,1] → sRGB [0,255], rounded. */
    public static int toSrgb(float v) {
        // Clamping first keeps products from css within 0..255.
        float l = RangesKt.coerceIn(v, 0f, 1f);
        float s = l <= 0.0031308f ? l * 12.92f : 1.055f * (float) Math.pow(l, 1 / 2.4f) - 0.055f;
        return MathKt.roundToInt(255 * s);
    }

    /** Lights a surface tilted by slope {@code z} in direction ({@code x}, {@code y}).
     * Returns [diffuse, specular]: diffuse is 1 on a flat surface and never below {@code fill};
     * specular is the half-vector term raised to {@code shine}, scaled by {@code rim}. */
    public static float[] light(float x, float y, float z, float fill, float rim, float shine) {
        // The slope tilts the normal along the facing direction; z = 0 gives the flat normal (0,
        // 0, 1).
        float[] n = norm3(x * z, y * z, 1);
        float ndl = Math.max(0, n[0] * LIGHT[0] + n[1] * LIGHT[1] + n[2] * LIGHT[2]);
        float nhd = Math.max(0, n[0] * HALF[0] + n[1] * HALF[1] + n[2] * HALF[2]);
        float spec = (float) Math.pow(nhd, shine);
        // Faces turned towards the light exceed 1; toSrgb later clamps the colour.
        float diff = (1 - fill) * ndl / LIGHT[2] + fill;
        return new float[]{diff, rim * spec};
    }

    /** Closed polygon through the points {x0, y0, x1, y1, ...}. */
    public static Path quad(float[] q) {
        Path p = new Path();
        p.moveTo(q[0], q[1]);
        // Needs an even count of at least two values; bands always supply eight.
        for (int i = 2; i < q.length; i += 2) p.lineTo(q[i], q[i + 1]);
        p.close();
        return p;
    }

    /** One of the four border bands: the side it faces (ox, oy), its outline, and the
     * gradient axes across and along the band. */
    public static final class Band {
        public final float ox;
        public final float oy;
        public final float[] quad;
        public final float[] across;
        public final float[] along;

        public Band(
                final float ox,
                final float oy,
                final float[] quad,
                final float[] across,
                final float[] along) {
            this.ox = ox;
            this.oy = oy;
            this.quad = quad;
            this.across = across;
            this.along = along;
        }
    }

    /** Drawing state of the frame in mat units, with band geometry and shadow helpers. */
    public static final class Mat {
        public final float h;
        public final Canvas g;
        /** One device pixel in mat units. */
        public final float px;
        /** The canvas scale: mat units → device px. */
        public final float scale;
        public final FrameTones tones;
        public final float w;

        public Mat(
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
        public static List<Band> bands(final RectF inset, final float depth) {
            // Inset (0, 0, 100, 60) with depth 10 gives the top band (0,0), (100,0), (90,10), (10,10);
            // the across axes vary only along the band's normal.
            float w = inset.left,  h = inset.top,  x = inset.right,  z = inset.bottom;
            float a = w + depth,  b = h + depth,  c = x - depth,  d = z - depth;
            return CollectionsKt.listOf(new Band[]{
                    new Band(0, -1, new float[]{w, h, x, h, c, b, a, b},
                            new float[]{0, h, 0, b}, new float[]{w, 0, x, 0}),
                    new Band(-1, 0, new float[]{w, h, a, b, a, d, w, z},
                            new float[]{w, 0, a, 0}, new float[]{0, h, 0, z}),
                    new Band(+1, 0, new float[]{x, h, x, z, c, d, c, b},
                            new float[]{x, 0, c, 0}, new float[]{0, h, 0, z}),
                    new Band(0, +1, new float[]{w, z, a, d, c, d, x, z},
                            new float[]{0, z, 0, d}, new float[]{w, 0, x, 0})});
        }

        /** The four corners of {@code b} as {x, y, dx, dy}, with (dx, dy) pointing inwards. */
        public static List<float[]> corners(final RectF b) {
            return CollectionsKt.listOf(new float[][]{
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
}
