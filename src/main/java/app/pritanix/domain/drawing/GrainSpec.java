/*
 * Validated triple of a cell size and two fractions, compared and hashed by all three fields.
 */
package app.pritanix.domain.drawing;

public final class GrainSpec {
    public final float cell;
    public final float holes;
    public final float holeAlpha;

    public GrainSpec(float cell, float holes, float holeAlpha) {
        this.cell = cell;
        this.holes = holes;
        this.holeAlpha = holeAlpha;
        // cell must be positive, and holes and holeAlpha must lie in 0 to 1 inclusive. NaN fails
        // every test and is rejected as well.
        if (!(cell > 0.0f)) {
            throw new IllegalArgumentException("Cells have a size.".toString());
        }
        if (!(0.0f <= holes && holes <= 1.0f) || !(0.0f <= holeAlpha && holeAlpha <= 1.0f)) {
            throw new IllegalArgumentException("Shares are fractions.".toString());
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Float.compare tells 0.0 from -0.0, and so does Float.hashCode, so equals and hashCode
        // agree even for a negative zero share.
        return (other instanceof GrainSpec) && Float.compare(this.cell, ((GrainSpec) other).cell) == 0 && Float.compare(this.holes, ((GrainSpec) other).holes) == 0 && Float.compare(this.holeAlpha, ((GrainSpec) other).holeAlpha) == 0;
    }

    public int hashCode() {
        return (((Float.hashCode(this.cell) * 31) + Float.hashCode(this.holes)) * 31) + Float.hashCode(this.holeAlpha);
    }

    public String toString() {
        float f = this.cell;
        float f2 = this.holes;
        return "GrainSpec(cell=" + f + ", holes=" + f2 + ", holeAlpha=" + this.holeAlpha + ")";
    }
}
