/*
 * Immutable value for one directed unit edge of a cell boundary. start and end are corner indices
 * on a lattice, and direction is a code from 0 to 3. Equality and hashing cover all three fields,
 * and toString prints the direction as a number.
 */
package app.pritanix.domain.drawing;

public final class FillContours$Edge {
    public final int start;
    public final int end;
    public final byte direction;

    public FillContours$Edge(int start, int end, int direction) {
        this.start = start;
        this.end = end;
        // The cast keeps only the low 8 bits of the argument; encode passes only 0 to 3.
        this.direction = (byte) direction;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof FillContours$Edge) && this.start == ((FillContours$Edge) other).start && this.end == ((FillContours$Edge) other).end && this.direction == ((FillContours$Edge) other).direction;
    }

    @Override
    public int hashCode() {
        return (((Integer.hashCode(this.start) * 31) + Integer.hashCode(this.end)) * 31) + Byte.hashCode(this.direction);
    }

    @Override
    public String toString() {
        int i = this.start;
        int i2 = this.end;
        byte b = this.direction;
        return "Edge(start=" + i + ", end=" + i2 + ", direction=" + ((int) b) + ")";
    }
}
