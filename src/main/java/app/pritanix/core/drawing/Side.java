/*
 * Describes one straight side by origin, direction, normal and length, and maps a position along
 * it plus a sideways offset to a point.
 */
package app.pritanix.core.drawing;

public final class Side {
    public final float ox;
    public final float oy;
    public final float dx;
    public final float dy;
    public final float nx;
    public final float ny;
    public final float len;

    public Side(float ox, float oy, float dx, float dy, float nx, float ny, float len) {
        this.ox = ox;
        this.oy = oy;
        this.dx = dx;
        this.dy = dy;
        this.nx = nx;
        this.ny = ny;
        this.len = len;
    }

    // Point at a distance along the side, shifted along its normal
    public final P at(float along, float offset) {
        // For origin (0,0), d = (1,0) and n = (0,1), at(5, 2) gives (5, 2); along is scaled by d
        // and offset by n.
        float baseX = dx * along + ox;
        float x = nx * offset + baseX;
        float baseY = dy * along + oy;
        float y = ny * offset + baseY;
        return new P(x, y);
    }
}
