/*
 * Immutable value of six floats: position, size, angle in degrees, alpha and distance. The
 * constructor stores them unchecked, so any float, including NaN or a negative value, is accepted;
 * equality, hashing and the string form cover all six fields.
 */
package app.pritanix.domain.drawing;

public final class Stamp {

    public final float x;
    public final float y;
    public final float size;
    public final float angleDegrees;
    public final float alpha;
    public final float distance;

    public Stamp(
        final float x,
        final float y,
        final float size,
        final float angleDegrees,
        final float alpha,
        final float distance
    ) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.angleDegrees = angleDegrees;
        this.alpha = alpha;
        this.distance = distance;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof Stamp)) return false;
        final Stamp that = (Stamp) other;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with the Float.hashCode values combined below; a Stamp
        // whose x is NaN therefore equals another with x NaN and the same other fields.
        if (Float.compare(this.x, that.x) != 0) return false;
        if (Float.compare(this.y, that.y) != 0) return false;
        if (Float.compare(this.size, that.size) != 0) return false;
        if (Float.compare(this.angleDegrees, that.angleDegrees) != 0) return false;
        if (Float.compare(this.alpha, that.alpha) != 0) return false;
        return Float.compare(this.distance, that.distance) == 0;
    }

    @Override
    public int hashCode() {
        int result = Float.hashCode(this.x);
        result = 31 * result + Float.hashCode(this.y);
        result = 31 * result + Float.hashCode(this.size);
        result = 31 * result + Float.hashCode(this.angleDegrees);
        result = 31 * result + Float.hashCode(this.alpha);
        result = 31 * result + Float.hashCode(this.distance);
        return result;
    }

    @Override
    public String toString() {
        return "Stamp("
        + "x=" + this.x
        + ", y=" + this.y
        + ", size=" + this.size
        + ", angleDegrees=" + this.angleDegrees
        + ", alpha=" + this.alpha
        + ", distance=" + this.distance
        + ')';
    }
}
