/*
 * Holds a positive smoothing width in milliseconds, with two shared instances at 8 and 16.
 */
package app.pritanix.domain.drawing;

public final class Smoothing {
    public static final Smoothing LIGHT = new Smoothing(8.0F);

    public static final Smoothing STRONG = new Smoothing(16.0F);

    public final float sigmaMillis;

    public Smoothing(final float sigmaMillis) {
        this.sigmaMillis = sigmaMillis;
        // Written as a negated comparison so NaN is rejected along with zero and negative widths.
        if (!(sigmaMillis > 0.0F)) {
            throw new IllegalArgumentException("A window has some width.");
        }
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof Smoothing)) return false;
        final Smoothing that = (Smoothing) other;
        return Float.compare(this.sigmaMillis, that.sigmaMillis) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(this.sigmaMillis);
    }

    @Override
    public String toString() {
        return "Smoothing(sigmaMillis=" + this.sigmaMillis + ')';
    }
}
