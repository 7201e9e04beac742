/*
 * Shades a border band of width f inside a w by h rectangle, one eighth-pixel sample at a time,
 * and sums the results into acc. The constructor derives the depth bands of the profile from f. It
 * picks body, highlight and liner colours from the frame's tones by luminance, fixes the light and
 * half vectors, and precomputes per-axis wave tables and per-row and per-column inner shadow. Each
 * sample call finds the nearest outer edge, then either adds cast shadow inside the band or builds
 * a surface normal from the band's slope and adds lit colour. acc is never cleared here, so
 * resetting and reading it is left to the caller.
 */
package app.pritanix.core.drawing;

import android.graphics.Color;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class Ripple {
    /**
     * Per side, in the order top, right, bottom, left: U runs along the edge, clockwise on screen
     * with y down, and V points inward, so the top side has U=(1,0) and V=(0,1).
     */
    public static final int[] UX = {1, 0, -1, 0};
    public static final int[] UY = {0, 1, 0, -1};
    public static final int[] VX = {0, -1, 0, 1};
    public static final int[] VY = {1, 0, -1, 0};
    public static final int[] RG = {3, 1, 7, 3, 5, 7, 1, 5};
    /**
     * Highlight colours are mixed towards this, so colour channels are on a 0 to 255 scale.
     */
    public static final double[] WHITE = {255.0d, 255.0d, 255.0d};
    /**
     * f is the band width and s the pixels per unit, so w, h, f and every depth are in units while
     * ox, oy, pw and ph are in pixels.
     */
    public final double f;
    public final double s;
    public final int pw;
    public final int ph;
    public final double ox;
    public final double oy;
    public final double w;
    public final double h;
    public final double arris;
    public final double flatEnd;
    public final double coveEnd;
    public final double fillet;
    public final double liner;
    public final double quirk;
    public final double linerStart;
    public final double slopeEnd;
    public final double slopeW;
    public final double pitch;
    public final double waveAmp;
    public final double wavePeriod;
    public final double reedRise;
    public final double[] body;
    public final double[] mainSpec;
    public final double[] linerBody;
    public final double[] linerSpec;
    public final double grooveAo;
    public final double lx;
    public final double ly;
    public final double lz;
    public final double hx;
    public final double hy;
    public final double hz;
    public final double k;
    public final RippleTab tabX;
    public final RippleTab tabY;
    public final double shT;
    public final double shL;
    public final double shO;
    public final double[] shadeRow;
    public final double[] shadeCol;
    // [0..2] colour sums, [3] frame sample count, [4] inner shadow, [5] groove phase or -1
    public final double[] acc;

    public Ripple(FrameTones frame, double f, double s, int pw, int ph, double ox, double oy, double w, double h) {
        float[] up = frame.up;
        this.f = f;
        this.s = s;
        this.pw = pw;
        this.ph = ph;
        this.ox = ox;
        this.oy = oy;
        this.w = w;
        this.h = h;
        // Band boundaries grow with f but each has a floor; going inward they are arris, flat to
        // flatEnd, cove to coveEnd, reeded slope to slopeEnd, quirk to linerStart, a liner of
        // width liner, then fillet to f. For f = 40: arris 1.0, flatEnd 3.4, coveEnd 5.4, fillet
        // 1.0, liner 4.6, quirk 1.6, linerStart 34.4, slopeEnd 32.8, slopeW 27.4.
        double edgeMin = 0.025 * f;
        arris = Math.max(0.45, edgeMin);
        flatEnd = Math.max(0.9, 0.085 * f);
        coveEnd = Math.max(0.55, 0.05 * f) + flatEnd;
        fillet = Math.max(0.35, edgeMin);
        liner = Math.max(1.1, 0.115 * f);
        quirk = Math.max(0.45, f * 0.04);
        linerStart = f - fillet - liner;
        slopeEnd = linerStart - quirk;
        slopeW = slopeEnd - coveEnd;
        // Whole number of reeds across the slope, at least two
        pitch = slopeW / Math.max(2, MathKt.roundToInt(slopeW / (f * 0.015 + 2.9)));
        // With f = 40 the target reed width is 3.5 and 27.4 / 3.5 rounds to 8 reeds, so pitch is
        // 3.425, waveAmp 0.822 and wavePeriod 15.385.
        waveAmp = 0.24 * pitch;
        wavePeriod = pitch * 4.2 + 1.0;
        reedRise = 0.34;
        float[] arr = frame.arr;
        double[] tone = new double[arr.length];
        for (int i = 0; i < arr.length; i++) {
            tone[i] = arr[i];
        }
        double lum = frame.lum;
        double[] bodyBase;
        // The lift weight falls linearly from 0.07 at lum 0 to 0 at lum 0.18, so the two branches
        // meet without a jump.
        if (lum < 0.18) {
            // Lift very dark frames slightly towards the upper tone
            int rgb = FrameTones$Companion.rgb(FrameTones$Companion.mix((float) ((1.0 - lum / 0.18) * 0.07), arr, up));
            bodyBase = new double[]{Color.red(rgb), Color.green(rgb), Color.blue(rgb)};
        } else {
            bodyBase = tone;
        }
        // Darken very light frames slightly
        body = lum > 0.8 ? Ripple$Companion.mix(bodyBase, new double[]{0.0, 0.0, 0.0}, (lum - 0.8) * 0.1 / 0.2) : bodyBase;
        // Highlights use the frame tone pushed 62% of the way to white on dark frames, lum below
        // 0.3, and 70% otherwise.
        double specMix = lum < 0.3 ? 0.62 : 0.7;
        double[] white = WHITE;
        mainSpec = Ripple$Companion.mix(tone, white, specMix);
        double[] linerBase;
        // Very light frames take the liner from frame.hi; otherwise the liner mixes arr and up
        // with weight 0.45 on dark frames and 0.3 on the rest.
        if (lum > 0.85) {
            int hi = frame.hi;
            linerBase = new double[]{Color.red(hi), Color.green(hi), Color.blue(hi)};
        } else {
            int rgb = FrameTones$Companion.rgb(FrameTones$Companion.mix(lum < 0.3 ? 0.45F : 0.3F, arr, up));
            linerBase = new double[]{Color.red(rgb), Color.green(rgb), Color.blue(rgb)};
        }
        linerBody = linerBase;
        linerSpec = Ripple$Companion.mix(linerBody, white, 0.55);
        // Occlusion at the edges of each reed groove: 0.58 up to lum 0.3, rising linearly to 0.75
        // at lum 1.
        grooveAo = Math.max(0.0, (lum - 0.3) / 0.7) * 0.17 + 0.58;
        // Normalised light direction (-0.5, -0.62, 0.6) and the half vector towards the viewer
        double lightLen = Math.sqrt(0.9944000000000001);
        lx = -0.5 / lightLen;
        ly = -0.62 / lightLen;
        lz = 0.6 / lightLen;
        // Adding 1 to z adds the view vector (0,0,1) to the light direction before normalising.
        double halfZ = lz + 1.0;
        double halfLen = Math.sqrt(halfZ * halfZ + (ly * ly + lx * lx));
        hx = lx / halfLen;
        hy = ly / halfLen;
        hz = halfZ / halfLen;
        // Angular wave number in radians per unit along a side, one full turn per wavePeriod.
        k = 6.283185307179586 / wavePeriod;
        // One table per axis, built from that axis's size, pixel count and offset; sample indexes
        // them by subpixel coordinate, clamped to the table length.
        tabX = new RippleTab(this, this.w, this.pw, this.ox);
        tabY = new RippleTab(this, this.h, this.ph, this.oy);
        // Decay lengths for the inner shadow from the top, the left, and the opposite bottom and
        // right edges, each with a floor.
        shT = Math.max(1.1, this.f * 0.07);
        shL = Math.max(0.9, this.f * 0.055);
        shO = Math.max(0.5, this.f * 0.02);
        int rows = this.ph;
        double[] rowShade = new double[rows];
        for (int row = 0; row < rows; row++) {
            double y = (row + 0.5 - this.oy) / this.s;
            // The top shadow is 0.42 at the inner edge y = f and decays over shT; fade also cuts
            // it off linearly within 3 screen pixels, halving it at y = f + 1.5 when s = 1.
            double topFall = Math.exp((this.f - y) / shT) * 0.42;
            double topShade = fade(y - this.f) * topFall;
            // The bottom edge mirrors this from y = h - f with strength 0.18 and decay shO.
            double bottomFall = Math.exp((y - this.h + this.f) / shO) * 0.18;
            rowShade[row] = fade(this.h - this.f - y) * bottomFall + topShade;
        }
        shadeRow = rowShade;
        int cols = this.pw;
        double[] colShade = new double[cols];
        for (int col = 0; col < cols; col++) {
            double x = (col + 0.5 - this.ox) / this.s;
            // Columns repeat the scheme with 0.32 and shL on the left and 0.18 and shO on the
            // right.
            double leftFall = Math.exp((this.f - x) / shL) * 0.32;
            double leftShade = fade(x - this.f) * leftFall;
            double rightFall = Math.exp((x - this.w + this.f) / shO) * 0.18;
            colShade[col] = fade(this.w - this.f - x) * rightFall + leftShade;
        }
        shadeCol = colShade;
        acc = new double[6];
    }

    /**
     * Linear fall-off from 1 at distance 0 to 0 at 3 / s units, which is 3 screen pixels; negative
     * distances clamp to 1.
     */
    public final double fade(double distance) {
        return RangesKt.coerceIn(1.0 - distance * s / 3.0, 0.0, 1.0);
    }

    // Coordinates are in eighths of a pixel
    public final void sample(int subX, int subY) {
        // Convert to units from the rectangle's top-left corner; left and top measure from those
        // edges, right and bottom from the opposite ones.
        double x = subX / 8.0 - ox;
        double s = this.s;
        double left = x / s;
        double top = (subY / 8.0 - oy) / s;
        double bottom = h - top;
        double right = w - left;
        double[] acc = this.acc;
        // acc[5] is reset on every call and set again only on the reeded slope, so every other
        // band and every skipped sample leaves -1.
        acc[5] = -1.0;
        // Nearest edge: 0 top, 1 right, 2 bottom, 3 left
        double along;
        double depth;
        int side;
        // Ties go to top, then right, then bottom; along is the distance to the nearer corner
        // measured along the chosen side.
        if (top <= bottom && top <= left && top <= right) {
            along = Math.min(left, right);
            depth = top;
            side = 0;
        } else if (right <= bottom && right <= left) {
            along = Math.min(top, bottom);
            depth = right;
            side = 1;
        } else if (bottom <= left) {
            along = Math.min(left, right);
            depth = bottom;
            side = 2;
        } else {
            along = Math.min(top, bottom);
            depth = left;
            side = 3;
        }
        // Negative depth means the sample lies outside the rectangle: nothing is added and acc[3]
        // is not counted.
        if (depth < 0.0) {
            return;
        }
        double f = this.f;
        if (depth >= f) {
            // Inside the frame: only the cast shadow
            double shade = shadeRow[subY >> 3] + shadeCol[subX >> 3];
            double previous = acc[4];
            // subY >> 3 and subX >> 3 are pixel indices into tables of ph and pw entries, so
            // samples must fall inside them; each sample's shadow is capped at 0.7 and summed into
            // acc[4] without counting acc[3].
            acc[4] = Math.min(shade, 0.7) + previous;
            return;
        }
        double flatEnd = this.flatEnd;
        // slopeN is the surface height gradient going inward along V and slopeT the gradient along
        // U; ao darkens the band, specScale weakens highlights and isLiner switches to the liner
        // colours.
        double slopeN;
        double slopeT;
        boolean isLiner;
        double specScale;
        double ao;
        if (depth < flatEnd) {
            double arris = this.arris;
            // Arris: slopeN falls quadratically from 1.94 at the outer edge to 0.14 at arris, then
            // the flat runs linearly from 0.14 to -0.14 at flatEnd.
            if (depth < arris) {
                double t = 1.0 - depth / arris;
                slopeN = 1.8 * t * t + 0.14;
            } else {
                slopeN = (1.0 - (depth - arris) * 2.0 / (flatEnd - arris)) * 0.14;
            }
            slopeT = 0.0;
            ao = 1.0;
            isLiner = false;
            specScale = 1.0;
        } else {
            double coveEnd = this.coveEnd;
            if (depth < coveEnd) {
                // Cove: t runs from 1 at flatEnd to 0 at coveEnd, taking slopeN from -2.72 to
                // -0.12 and ao from 1.0 to 0.55.
                double t = 1.0 - (depth - flatEnd) / (coveEnd - flatEnd);
                slopeN = -2.6 * t * t - 0.12;
                isLiner = false;
                specScale = 1.0;
                ao = t * 0.45 + 0.55;
                slopeT = 0.0;
            } else {
                double slopeEnd = this.slopeEnd;
                if (depth < slopeEnd) {
                    // Top and bottom look up by x, left and right by y, and the wave is negated on
                    // bottom and left because their U runs against the screen axes.
                    boolean horizontal = side == 0 || side == 2;
                    RippleTab tab;
                    if (horizontal) {
                        tab = this.tabX;
                    } else {
                        tab = tabY;
                    }
                    int index = RangesKt.coerceIn(!horizontal ? subY : subX, 0, tab.phase.length - 1);
                    double phase = tab.phase[index];
                    double wave = tab.wave[index];
                    double tangent = side >= 2 ? -wave : wave;
                    double into = depth - coveEnd;
                    double shifted = into - phase;
                    double pitch = this.pitch;
                    double cycles = shifted / pitch;
                    // frac in [0,1) is the position inside the current reed, shifted by the
                    // table's phase for this position along the side.
                    double frac = cycles - Math.floor(cycles);
                    acc[5] = frac;
                    // rise is a sawtooth: 1.36 at frac 0, 0 at frac 0.5 and near -1.36 just before
                    // frac 1, added to a base slope that steepens from -0.36 to -0.70 across the
                    // slope.
                    double rise = reedRise * 4.0 * (1.0 - 2.0 * frac);
                    double rel = into / slopeW;
                    slopeN = -0.36 - 0.34 * rel * rel + rise;
                    slopeT = -rise * tangent;
                    double grooveAo = this.grooveAo;
                    // Groove occlusion is a parabola in frac: grooveAo at the reed edges and 1.0
                    // in the middle; frac 0.25 with grooveAo 0.58 gives 0.75 * 0.42 + 0.58 =
                    // 0.895.
                    double groove = (1.0 - frac) * ((1.0 - grooveAo) * 4.0 * frac) + grooveAo;
                    double edgeBand = pitch * 0.7;
                    double fromStart = into / edgeBand;
                    double toEnd = (slopeEnd - depth) / edgeBand;
                    // Within 0.7 pitch of either end of the slope the groove is dimmed further,
                    // down to a factor of 0.65 at coveEnd and 0.7 at slopeEnd.
                    if (fromStart < 1.0) {
                        groove = (fromStart * 0.35 + 0.65) * groove;
                    }
                    specScale = 1.0;
                    isLiner = false;
                    ao = toEnd < 1.0 ? groove * (toEnd * 0.3 + 0.7) : groove;
                } else {
                    double linerStart = this.linerStart;
                    if (depth < linerStart) {
                        // Quirk: a steep step with weak highlights, ao rising from 0.3 to 0.5
                        // across its width.
                        ao = (depth - slopeEnd) * 0.2 / quirk + 0.3;
                        slopeN = -3.2;
                        specScale = 0.3;
                        isLiner = false;
                    } else if (depth < f - fillet) {
                        // Liner: u runs from -1 to 1 across the bead, so slopeN is positive on the
                        // outer half, zero at the centre and negative on the inner half; the 0.06
                        // floor keeps the division finite at the rims, capping the magnitude near
                        // 4.49, and ao goes from 0.7 at the rims to 1.0 at the centre.
                        double u = (depth - linerStart) * 2.0 / liner - 1.0;
                        double cap = 1.0 - u * u;
                        slopeN = u * -1.1 / Math.sqrt(Math.max(cap, 0.06));
                        ao = Math.sqrt(Math.max(cap, 0.0)) * 0.3 + 0.7;
                        isLiner = true;
                        specScale = 1.0;
                    } else {
                        // Fillet: the last strip up to f, steep and dark with dull highlights.
                        slopeN = -2.5;
                        specScale = 0.4;
                        ao = 0.42;
                        isLiner = false;
                    }
                    slopeT = 0.0;
                }
            }
        }
        double negT = -slopeT;
        // The unnormalised normal is (-gradient, 1) with gradient slopeT * U + slopeN * V; normalZ
        // is 1 over its length and unitX, unitY finish the normalisation.
        double normalX = UX[side] * negT - VX[side] * slopeN;
        double normalY = UY[side] * negT - slopeN * VY[side];
        double normalZ = 1.0 / Math.sqrt(normalY * normalY + normalX * normalX + 1.0);
        double unitX = normalX * normalZ;
        double unitY = normalY * normalZ;
        double lightXPart = lx * unitX;
        double lightXY = ly * unitY + lightXPart;
        // Diffuse is N dot L and specBase N dot H, both clamped at 0; the squaring chain below
        // gives powers 2 to 32 by repeated multiplication.
        double diffuse = Math.max(0.0, lz * normalZ + lightXY);
        double halfXPart = unitX * hx;
        double halfXY = hy * unitY + halfXPart;
        double specBase = Math.max(0.0, normalZ * hz + halfXY);
        double pow2 = specBase * specBase;
        double pow4 = pow2 * pow2;
        double pow8 = pow4 * pow4;
        double pow16 = pow8 * pow8;
        double pow32 = pow16 * pow16;
        // Darken near the mitred corners
        double cornerDist = along - depth;
        double cornerShade;
        // On the mitre diagonal along equals depth, so cornerShade is 0.7; by 1.2 units away the
        // exponential term is below 1e-5, so the jump to 1 is invisible.
        if (cornerDist < 1.2) {
            cornerShade = 1.0 - Math.exp(-cornerDist * cornerDist * 8.0) * 0.3;
        } else {
            cornerShade = 1.0;
        }
        double diffuseLight;
        double specLight;
        double[] baseColor;
        double[] specColor;
        // The liner uses a softer diffuse and highlight exponents 8 and 40; the other bands use
        // exponents 8 and 48, scaled by specScale.
        if (isLiner) {
            diffuseLight = (diffuse * 0.75 + 0.3) * ao;
            specLight = (pow8 * 0.35 + pow32 * 0.9 * pow8) * ao;
            baseColor = this.linerBody;
            specColor = this.linerSpec;
        } else {
            specLight = (pow8 * 0.22 + pow32 * 0.75 * pow16) * ao * specScale;
            baseColor = body;
            specColor = mainSpec;
            diffuseLight = (0.84 * diffuse + 0.42) * ao;
        }
        // Each channel adds base colour times diffuse plus highlight colour times specular, scaled
        // by cornerShade; acc[3] counts how many samples landed in the band.
        double red = acc[0];
        double redBase = baseColor[0] * diffuseLight;
        acc[0] = (specColor[0] * specLight + redBase) * cornerShade + red;
        double green = acc[1];
        double greenBase = baseColor[1] * diffuseLight;
        acc[1] = (specColor[1] * specLight + greenBase) * cornerShade + green;
        double blue = acc[2];
        double blueBase = baseColor[2] * diffuseLight;
        acc[2] = (specColor[2] * specLight + blueBase) * cornerShade + blue;
        acc[3] += 1.0;
    }
}
