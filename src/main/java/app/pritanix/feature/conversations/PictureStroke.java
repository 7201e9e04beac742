/*
 * Holds one stroke as a packed colour int, a float width and a list of points. Strokes are equal
 * when all three match.
 */
package app.pritanix.feature.conversations;


import java.util.List;

/** One drawn stroke: its colour as ARGB, its width and its points. */
public final class PictureStroke {
    public final int argb;
    public final float width;
    public final List points;

    /**
     * Parameters run width then argb, the reverse of the field order. An int passed first silently
     * widens to float, so callers must keep this order.
     */
    public PictureStroke(float width, int argb, List points) {
        this.argb = argb;
        this.width = width;
        this.points = points;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Widths go through Float.compare, so NaN equals NaN and 0.0 differs from -0.0, which
            // matches Float.hashCode.
            return (obj instanceof PictureStroke) && this.argb == ((PictureStroke) obj).argb && Float.compare(this.width, ((PictureStroke) obj).width) == 0 && this.points.equals(((PictureStroke) obj).points);
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return this.points.hashCode() + ((Integer.hashCode(this.argb) * 31 + Float.hashCode(this.width)) * 31);
    }

    @Override
    public final String toString() {
        return "PictureStroke(argb=" + this.argb + ", width=" + this.width + ", points=" + this.points + ")";
    }
}
