/*
 * Value for one band from FrameMuseumA$Mat.bands: (ox, oy) is its side's outward direction, quad
 * its corners as x, y pairs, across and along gradient axes as x0, y0, x1, y1.
 */
package app.pritanix.core.drawing;

/** One of the four border bands: the side it faces (ox, oy), its outline, and the
 * gradient axes across and along the band. */
public final class FrameMuseumA$Band {
    public final float ox;
    public final float oy;
    public final float[] quad;
    public final float[] across;
    public final float[] along;

    public FrameMuseumA$Band(
            final float ox,
            final float oy,
            final float[] quad,
            final float[] across,
            final float[] along) {
        this.ox = ox;
        this.oy = oy;
        this.quad = quad;
        this.across = across;
        this.along = along;
    }
}
