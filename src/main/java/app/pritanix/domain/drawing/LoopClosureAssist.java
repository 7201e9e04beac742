/*
 * Holds a radius and aspect ratio fixed at construction, plus mutable fields for start, previous,
 * length, excursion and attracted.
 */
package app.pritanix.domain.drawing;

public final class LoopClosureAssist {
    public boolean attracted;
    public float excursion;
    public final float radius;
    public float length;
    public NormalizedPoint previous;
    public final float aspectRatio;
    public NormalizedPoint start;

    public LoopClosureAssist(float radius, float aspectRatio) {
        this.radius = radius;
        this.aspectRatio = aspectRatio;
        // Both radius and aspectRatio must be finite and greater than zero; NaN or infinity throws
        // IllegalArgumentException.
        if (!(Math.abs(radius) <= Float.MAX_VALUE) || !(radius > 0.0f)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        if (!(Math.abs(this.aspectRatio) > Float.MAX_VALUE) && this.aspectRatio > 0.0f) {
            return;
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
    }
}
