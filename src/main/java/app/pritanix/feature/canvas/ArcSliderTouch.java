/*
 * Immutable holder for one slider: start and end bound its span, reach is a distance, and four
 * callbacks are stored for other code to invoke; the class does no checks or arithmetic of its
 * own.
 */
package app.pritanix.feature.canvas;

import app.pritanix.core.ui.SwipeToRevealRowKt$$ExternalSyntheticLambda0;

/**
 * One arc slider's touch bookkeeping: its span, reach, and the callbacks it reads and reports to.
 */
public final class ArcSliderTouch {
    public final float start;
    public final float end;
    public final float reach;
    public final FanPanelKt$$ExternalSyntheticLambda21 apex;
    public final FanPanelKt$$ExternalSyntheticLambda21 enabled;
    public final SwipeToRevealRowKt$$ExternalSyntheticLambda0 set;
    public final SwipeToRevealRowKt$$ExternalSyntheticLambda0 touching;

    /**
     * No null checks are made, unlike FanPanelLayout, so a null callback shows up only when some
     * caller invokes it.
     */
    public ArcSliderTouch(float start, float end, float reach, FanPanelKt$$ExternalSyntheticLambda21 apex, FanPanelKt$$ExternalSyntheticLambda21 enabled, SwipeToRevealRowKt$$ExternalSyntheticLambda0 set, SwipeToRevealRowKt$$ExternalSyntheticLambda0 touching) {
        this.start = start;
        this.end = end;
        this.reach = reach;
        this.apex = apex;
        this.enabled = enabled;
        this.set = set;
        this.touching = touching;
    }
}
