/*
 * Derives starting hue, tone and chroma for a color picker from an ARGB color by converting it to
 * HSV. Saturation and brightness are clamped into 0..1 and then mapped onto the picker's tone and
 * chroma axes, while hue passes through unchanged. The three values are fixed once in the
 * constructor.
 */
package app.pritanix.core.ui.nibi;

import app.pritanix.core.ui.QrCodeKt;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.TuplesKt;
import kotlin.ranges.RangesKt;

public final class PickerStart {
    public final float hue;
    public final float tone;
    public final float chroma;

    public PickerStart(int originalArgb) {
        Triple<Float, Float, Float> hsv = QrCodeKt.argbToHsv(originalArgb);
        float originalHue = ((Number) hsv.component1()).floatValue();
        float saturation = ((Number) hsv.component2()).floatValue();
        float brightness = ((Number) hsv.component3()).floatValue();
        // Clamping keeps the tone and chroma math inside 0..1 even if the HSV conversion returns
        // values slightly out of range.
        float chromaQuarter = RangesKt.coerceIn(saturation, 0.0f, 1.0f);
        float toneQuarter = RangesKt.coerceIn(brightness, 0.0f, 1.0f);
        Pair chromaTone = toneAndChroma(toneQuarter, chromaQuarter);
        float originalTone = ((Number) chromaTone.component1()).floatValue();
        float originalChroma = ((Number) chromaTone.component2()).floatValue();
        this.hue = originalHue;
        this.tone = originalTone;
        this.chroma = originalChroma;
    }

    /** Maps clamped brightness and saturation to the picker's (tone, chroma) pair. */
    private static final Pair toneAndChroma(float toneQuarter, float chromaQuarter) {
        // Colors below full brightness put tone in the lower half: brightness 0.6 and saturation
        // 0.8 give tone 0.3 and chroma 0.8.
        if (toneQuarter < 1.0f) {
            return TuplesKt.to(Float.valueOf(toneQuarter / 2.0f), Float.valueOf(chromaQuarter));
        }
        // At full brightness, lower saturation moves tone into the upper half and chroma is pinned
        // to 1: saturation 0.4 gives tone (1 - 0.4) / 2 + 0.5 = 0.8.
        return TuplesKt.to(Float.valueOf((1.0f - chromaQuarter) / 2.0f + 0.5f), Float.valueOf(1.0f));
    }
}
