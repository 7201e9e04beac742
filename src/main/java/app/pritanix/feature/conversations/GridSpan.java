/*
 * Value object that places a tile by column, starting row and TileSize. Spans are equal only when
 * all three match.
 */
package app.pritanix.feature.conversations;


import app.pritanix.domain.home.TileSize;

/** A tile's placement in the grid: which column it occupies, which row it starts at, and its size. */
public final class GridSpan {
    public final int column;
    public final int row;
    public final TileSize size;

    public GridSpan(int column, int row, TileSize size) {
        this.column = column;
        this.row = row;
        this.size = size;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Size is compared with == rather than equals.
            return (obj instanceof GridSpan) && this.column == ((GridSpan) obj).column && this.row == ((GridSpan) obj).row && this.size == ((GridSpan) obj).size;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Example: column 1 and row 2 give (1*31+2)*31 = 1023, and the size's hash is then added.
        return this.size.hashCode() + ((Integer.hashCode(this.column) * 31 + Integer.hashCode(this.row)) * 31);
    }

    @Override
    public final String toString() {
        return "GridSpan(column=" + this.column + ", row=" + this.row + ", size=" + this.size + ")";
    }
}
