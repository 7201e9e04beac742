package app.pritanix.core.drawing;

/**
 * Tones derived from one colour: its channels, its relative luminance, and opaque lighter and
 * darker variants mixed towards a light tone or a shade.
 */
public final class FrameTones {
    public final float[] arr;
    public final float lum;
    public final float[] up;

    public final int hi;
    public final int lo;

    public FrameTones(int c) {
        float r0 = (float) ((c >> 16) & 0xFF);
        float g = (float) ((c >> 8) & 0xFF);
        float b = (float) (c & 0xFF);
        arr = new float[]{r0, g, b};
        // Weights sum to 1, so lum runs 0..1 and alpha bits are ignored. Example: pure red
        // 0xFF0000 gives 0.2126, white gives 1.0.
        lum = (arr[0] * 0.2126F + arr[1] * 0.7152F + arr[2] * 0.0722F) / 255;
        float lum2 = lum;
        // Very light colours lighten towards a warm grey instead of white.
        up = lum2 > 0.85F ? new float[]{150, 146, 135} : new float[]{255, 255, 255};
        // Very dark colours darken towards a mid grey instead of black.
        float[] shade = (lum < 0.12F) ? new float[]{120, 120, 120} : new float[]{0, 0, 0};

        FrameTones$Companion.rgb(arr);
        // Light colours move 35% of the way towards up, others 45%. Example: black moves 45%
        // towards white, 255 × 0.45 = 114.75, rounded to 115 per channel.
        hi = FrameTones$Companion.rgb(FrameTones$Companion.mix((lum2 > 0.85F) ? 0.35F : 0.45F, arr, up));
        lo = FrameTones$Companion.rgb(FrameTones$Companion.mix(0.38F, arr, shade));
        FrameTones$Companion.rgb(FrameTones$Companion.mix(0.62F, arr, shade));
    }
}
