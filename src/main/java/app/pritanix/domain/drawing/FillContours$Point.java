/*
 * Immutable integer lattice coordinate that encode collects as a contour vertex; equality and
 * hashing use both x and y.
 */
package app.pritanix.domain.drawing;

public final class FillContours$Point {
    public final int x;
    public final int y;

    public FillContours$Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof FillContours$Point) && this.x == ((FillContours$Point) other).x && this.y == ((FillContours$Point) other).y;
    }

    @Override
    public int hashCode() {
        // Uses the same 31-multiplier scheme as Edge, so equal points always hash alike.
        return (Integer.hashCode(this.x) * 31) + Integer.hashCode(this.y);
    }

    @Override
    public String toString() {
        int i = this.x;
        int i2 = this.y;
        return "Point(x=" + i + ", y=" + i2 + ")";
    }
}
