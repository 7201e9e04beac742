/*
 * Immutable width-to-height pair whose sides must both be positive, with value equality over the
 * two sides.
 */
package app.pritanix.domain.drawing;

/* The shape of the drawing surface, width to height. */
public final class CanvasAspectRatio {
    /**
     * Three wide by four tall, so getRatio gives 0.75.
     */
    public static final CanvasAspectRatio DEFAULT = new CanvasAspectRatio(3, 4);
    public final int width;
    public final int height;

    public CanvasAspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
        // Zero or negative sides are rejected here, so getRatio can never divide by zero or return
        // a negative ratio.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Aspect ratio components must be positive.".toString());
        }
    }

    /**
     * Float division; for example 16:9 gives about 1.78.
     */
    public final float getRatio() {
        return (float) this.width / this.height;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CanvasAspectRatio)) {
            return false;
        }
        CanvasAspectRatio canvasAspectRatio = (CanvasAspectRatio) obj;
        // Compares the raw sides, so 6:8 and 3:4 are unequal though their ratios match.
        return this.width == canvasAspectRatio.width && this.height == canvasAspectRatio.height;
    }

    public int hashCode() {
        return Integer.hashCode(this.height) + (Integer.hashCode(this.width) * 31);
    }

    @Override // java.lang.Object
    public String toString() {
        return "CanvasAspectRatio(width=" + this.width + ", height=" + this.height + ")";
    }
}
