/*
 * Immutable parameter set for placing stamps along a path: spacing, flow, tip shape, hardness,
 * roundness, base angle and whether the angle follows the stroke, plus four jitter amounts. The
 * main constructor stores every field and then validates, throwing IllegalArgumentException at the
 * first broken rule. The second constructor replaces parameters with defaults chosen by a bit mask
 * and delegates to the first, so the same checks run on the values after substitution. Equality,
 * hashing and the string form cover all eleven fields.
 */
package app.pritanix.domain.drawing;

public final class StampSpec$Procedural {

    public final float spacing;

    public final float flow;

    public final StampTip tip;

    public final float hardness;

    public final float roundness;

    public final float angleDegrees;
    public final boolean followsStroke;

    public final float scatter;
    public final float angleJitterDegrees;
    public final float sizeJitter;
    public final float flowJitter;

    public StampSpec$Procedural(
        final float spacing,
        final float flow,
        final StampTip tip,
        final float hardness,
        final float roundness,
        final float angleDegrees,
        final boolean followsStroke,
        final float scatter,
        final float angleJitterDegrees,
        final float sizeJitter,
        final float flowJitter
    ) {
        this.spacing = spacing;
        this.flow = flow;
        this.tip = tip;
        this.hardness = hardness;
        this.roundness = roundness;
        this.angleDegrees = angleDegrees;
        this.followsStroke = followsStroke;
        this.scatter = scatter;
        this.angleJitterDegrees = angleJitterDegrees;
        this.sizeJitter = sizeJitter;
        this.flowJitter = flowJitter;
        // A failed check throws out of the constructor, so the caller never receives the
        // half-checked instance. Each test is a negated comparison, so NaN in any checked
        // parameter fails it; spacing must be above zero, while flow and hardness accept both 0
        // and 1.
        if (!(spacing > 0.0F)) {
            throw new IllegalArgumentException("Stamps must advance along the path.");
        }
        if (!(0.0F <= flow && flow <= 1.0F)) {
            throw new IllegalArgumentException("Flow and hardness are fractions.");
        }
        if (!(0.0F <= hardness && hardness <= 1.0F)) {
            throw new IllegalArgumentException("Flow and hardness are fractions.");
        }
        if (!(roundness > 0.0F)) {
            throw new IllegalArgumentException("Roundness is a fraction above zero.");
        }
        // Roundness is checked in two steps with one message: 0 fails the first, 1.5 fails the
        // second, 1.0 passes.
        if (!(roundness <= 1.0F)) {
            throw new IllegalArgumentException("Roundness is a fraction above zero.");
        }
        if (!(0.0F <= sizeJitter && sizeJitter <= 1.0F)) {
            throw new IllegalArgumentException("Jitters are fractions.");
        }
        if (!(0.0F <= flowJitter && flowJitter <= 1.0F)) {
            throw new IllegalArgumentException("Jitters are fractions.");
        }
        // Scatter and angle jitter have only a lower bound, unlike the size and flow jitters,
        // which stop at 1; angleDegrees is not checked at all, so any angle is accepted.
        if (!(scatter >= 0.0F && angleJitterDegrees >= 0.0F)) {
            throw new IllegalArgumentException("Jitters are not negative.");
        }
    }

    /**
     * Each set bit in {@code defaults} replaces the matching parameter with its default.
     * The tip and followsStroke have no parameter here; their bits alone choose them.
     */
    public StampSpec$Procedural(
        final float spacing,
        final float flow,
        final float hardness,
        final float roundness,
        final float angleDegrees,
        final float scatter,
        final float angleJitterDegrees,
        final float sizeJitter,
        final float flowJitter,
        final int defaults
    ) {
        // Bits 4 through 0x400 each pick one parameter, while spacing and flow are always passed
        // through unchanged. The tip is ROUND when bit 4 is set and SQUARE otherwise, and
        // followsStroke is true only when bit 0x40 is clear. Example: defaults 0x18 sets hardness
        // and roundness to 1.0 whatever was passed, gives a SQUARE tip and followsStroke true, and
        // keeps the other values; because substitution comes first, a hardness of 5 with bit 8 set
        // still passes validation.
        this(
            spacing,
            flow,
            (defaults & 4) != 0 ? StampTip.ROUND : StampTip.SQUARE,
            (defaults & 8) != 0 ? 1.0F : hardness,
            (defaults & 0x10) != 0 ? 1.0F : roundness,
            (defaults & 0x20) != 0 ? 0.0F : angleDegrees,
            (defaults & 0x40) == 0,
            (defaults & 0x80) != 0 ? 0.0F : scatter,
            (defaults & 0x100) != 0 ? 0.0F : angleJitterDegrees,
            (defaults & 0x200) != 0 ? 0.0F : sizeJitter,
            (defaults & 0x400) != 0 ? 0.0F : flowJitter
        );
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof StampSpec$Procedural)) return false;
        final StampSpec$Procedural that = (StampSpec$Procedural) other;
        if (Float.compare(this.spacing, that.spacing) != 0) return false;
        if (Float.compare(this.flow, that.flow) != 0) return false;
        // The tip is an enum, so comparing references is enough; the floats use Float.compare so
        // that equality agrees with the Float.hashCode values in hashCode.
        if (this.tip != that.tip) return false;
        if (Float.compare(this.hardness, that.hardness) != 0) return false;
        if (Float.compare(this.roundness, that.roundness) != 0) return false;
        if (Float.compare(this.angleDegrees, that.angleDegrees) != 0) return false;
        if (this.followsStroke != that.followsStroke) return false;
        if (Float.compare(this.scatter, that.scatter) != 0) return false;
        if (Float.compare(this.angleJitterDegrees, that.angleJitterDegrees) != 0) return false;
        if (Float.compare(this.sizeJitter, that.sizeJitter) != 0) return false;
        return Float.compare(this.flowJitter, that.flowJitter) == 0;
    }

    @Override
    public int hashCode() {
        int result = Float.hashCode(this.spacing);
        result = 31 * result + Float.hashCode(this.flow);
        // An enum's hashCode is its identity hash, so this result is consistent within one run of
        // the program but can differ between runs.
        result = 31 * result + this.tip.hashCode();
        result = 31 * result + Float.hashCode(this.hardness);
        result = 31 * result + Float.hashCode(this.roundness);
        result = 31 * result + Float.hashCode(this.angleDegrees);
        result = 31 * result + Boolean.hashCode(this.followsStroke);
        result = 31 * result + Float.hashCode(this.scatter);
        result = 31 * result + Float.hashCode(this.angleJitterDegrees);
        result = 31 * result + Float.hashCode(this.sizeJitter);
        result = 31 * result + Float.hashCode(this.flowJitter);
        return result;
    }

    @Override
    public String toString() {
        return "Procedural("
        + "spacing=" + this.spacing
        + ", flow=" + this.flow
        + ", tip=" + this.tip
        + ", hardness=" + this.hardness
        + ", roundness=" + this.roundness
        + ", angleDegrees=" + this.angleDegrees
        + ", followsStroke=" + this.followsStroke
        + ", scatter=" + this.scatter
        + ", angleJitterDegrees=" + this.angleJitterDegrees
        + ", sizeJitter=" + this.sizeJitter
        + ", flowJitter=" + this.flowJitter
        + ')';
    }
}
