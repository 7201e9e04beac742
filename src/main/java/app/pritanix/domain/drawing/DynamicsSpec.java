/*
 * Holds checked settings for how speed and pressure drive a stroke's size and flow. The main
 * constructor stores every field and then rejects sizes, flows or a fast speed outside their
 * ranges. The mask constructor fills in defaults and delegates to it, and NONE is built with every
 * default. Equality, hashing and the text form cover all eight fields.
 */
package app.pritanix.domain.drawing;

import okio.Buffer$$ExternalSyntheticBUOutline0;

/**
 * How speed and pressure shape a stroke's size and flow.
 */
public final class DynamicsSpec {

    /**
     * Mask 255 sets every bit, giving size and flow 1, fast speed 1.5, SLOW_IS_HEAVY, no settle
     * time and no taper.
     */
    public static final DynamicsSpec NONE = new DynamicsSpec(0.0F, 0.0F, 0.0F, 0.0F, null, 255);

    public final float minSize;

    public final float maxSize;

    public final float minFlow;
    public final float maxFlow;

    public final float fastSpeed;
    public final SpeedResponse speed;

    public final float speedSettleMillis;

    public final float maxTaper;

    public DynamicsSpec(float minSize, float maxSize, float minFlow, float maxFlow, float fastSpeed, SpeedResponse speed, float speedSettleMillis, float maxTaper) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.minFlow = minFlow;
        this.maxFlow = maxFlow;
        this.fastSpeed = fastSpeed;
        this.speed = speed;
        this.speedSettleMillis = speedSettleMillis;
        this.maxTaper = maxTaper;
        // A failing check hands its message to m$4 and then throws, so construction never
        // completes. Any NaN fails because every comparison with NaN is false; minSize 2 with
        // maxSize 1 fails as well.
        if (!(minSize > 0.0f && maxSize >= minSize)) {
            Buffer$$ExternalSyntheticBUOutline0.m$4("Sizes are positive and ordered.");
            throw null;
        }
        // Flows must lie between 0 and 1 with min at most max: 0.2 and 0.9 pass, while 0.9 and 0.2
        // fail.
        if (!(0.0f <= minFlow && minFlow <= 1.0f && minFlow <= maxFlow && maxFlow <= 1.0f)) {
            Buffer$$ExternalSyntheticBUOutline0.m$4("Flows are ordered fractions.");
            throw null;
        }
        // Zero, negative values and NaN are all rejected here.
        if (!(fastSpeed > 0.0f)) {
            Buffer$$ExternalSyntheticBUOutline0.m$4("A speed of zero is not fast.");
            throw null;
        }
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DynamicsSpec)) {
            return false;
        }
        DynamicsSpec that = (DynamicsSpec) other;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which keeps equals
        // consistent with the Float.hashCode values used below.
        if (Float.compare(this.minSize, that.minSize) == 0 && Float.compare(this.maxSize, that.maxSize) == 0 && Float.compare(this.minFlow, that.minFlow) == 0 && Float.compare(this.maxFlow, that.maxFlow) == 0 && Float.compare(this.fastSpeed, that.fastSpeed) == 0 && this.speed == that.speed && Float.compare(this.speedSettleMillis, that.speedSettleMillis) == 0 && Float.compare(this.maxTaper, that.maxTaper) == 0) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return Float.hashCode(this.maxTaper) + ((Float.hashCode(this.speedSettleMillis) + ((this.speed.hashCode() + ((Float.hashCode(this.fastSpeed) + ((Float.hashCode(this.maxFlow) + ((Float.hashCode(this.minFlow) + ((Float.hashCode(this.maxSize) + (Float.hashCode(this.minSize) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "DynamicsSpec(minSize=" + this.minSize + ", maxSize=" + this.maxSize + ", minFlow=" + this.minFlow + ", maxFlow=" + this.maxFlow + ", fastSpeed=" + this.fastSpeed + ", speed=" + this.speed + ", speedSettleMillis=" + this.speedSettleMillis + ", maxTaper=" + this.maxTaper + ")";
    }

    /** Each set bit of the mask replaces the matching argument with its default. */
    public DynamicsSpec(float minSize, float maxSize, float minFlow, float fastSpeed, SpeedResponse speed, int $mask) {
        // maxFlow is always 1. Bit 64 gives a settle time of 0 instead of 90, and bit 128 gives a
        // taper of 0 instead of 0.7, so mask 0 keeps the given values along with 90 and 0.7.
        this((($mask & 1) != 0 ? 1.0f : minSize), (($mask & 2) != 0 ? 1.0f : maxSize), (($mask & 4) != 0 ? 1.0f : minFlow), 1.0f, (($mask & 16) != 0 ? 1.5f : fastSpeed), (($mask & 32) != 0 ? SpeedResponse.SLOW_IS_HEAVY : speed), (($mask & 64) != 0 ? 0.0f : 90.0f), (($mask & 128) == 0 ? 0.7f : 0.0f));
    }
}
