/*
 * Names fixed haptic patterns, each a list of HapticTap values giving intensity, sharpness and a
 * delay in milliseconds from the pattern's start. NONE carries no taps, and the others carry one,
 * two or five.
 */
package app.pritanix.domain.feedback;

import androidx.annotation.NonNull;
import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * Haptic patterns, each a list of taps, without exposing OS effect ids.
 */
public enum Haptic {

    NONE(EmptyList.INSTANCE),
    SELECTION(CollectionsKt.listOf(new HapticTap(0.55f, 0.60f, 0))),

    LIGHT(CollectionsKt.listOf(new HapticTap(0.60f, 0.40f, 0))),
    PLACE(CollectionsKt.listOf(new HapticTap(0.65f, 0.80f, 0))),
    POP(CollectionsKt.listOf(new HapticTap(0.50f, 0.75f, 0))),

    /**
     * Two-tap patterns start their first tap at delay 0; here the second lands at 60 ms and is
     * weaker in both intensity and sharpness.
     */
    SPREAD(CollectionsKt.listOf(new HapticTap[]{new HapticTap(0.60f, 0.40f, 0), new HapticTap(0.40f, 0.20f, 60)})
    ),

    BURST(CollectionsKt.listOf(new HapticTap(0.90f, 0.80f, 0))),

    SHUTTER(CollectionsKt.listOf(new HapticTap[]{new HapticTap(0.85f, 0.90f, 0), new HapticTap(0.45f, 0.50f, 40)})
    ),

    FAN(CollectionsKt.listOf(new HapticTap(0.90f, 0.70f, 0))),

    SUCCESS(CollectionsKt.listOf(new HapticTap[]{new HapticTap(0.60f, 0.50f, 0), new HapticTap(0.75f, 0.60f, 90)})
    ),

    REMOVE(CollectionsKt.listOf(new HapticTap[]{new HapticTap(0.75f, 0.80f, 0), new HapticTap(0.45f, 0.40f, 55)})),

    /**
     * Five taps land at 0, 70, 155, 260 and 395 ms, so the gaps widen from 70 to 85, 105 and 135
     * while intensity climbs from 0.35 to 0.75.
     */
    ROLL(CollectionsKt.listOf(new HapticTap[]{new HapticTap(0.35f, 0.60f, 0), new HapticTap(0.35f, 0.60f, 70), new HapticTap(0.40f, 0.60f, 155), new HapticTap(0.45f, 0.60f, 260), new HapticTap(0.75f, 0.70f, 395)})
    ),
    ;

    @NonNull
    public final List<HapticTap> taps;

    Haptic(@NonNull final List<HapticTap> taps) {
        this.taps = taps;
    }
}
