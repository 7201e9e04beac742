package app.pritanix.core.drawing;

/** A 2D point with [Float] coordinates. */
public final class P {
    /**
     * Both coordinates are final, so a point never changes once built.
     */
    public final float x;
    public final float y;

    public P(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
