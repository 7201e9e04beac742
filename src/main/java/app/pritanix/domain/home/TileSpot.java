/*
 * Immutable page, column and row triple with no time component, equal and hashed by all three
 * coordinates.
 */
package app.pritanix.domain.home;

public final class TileSpot {
    public final int page;
    public final int column;
    public final int row;

    public TileSpot(int page, int column, int row) {
        this.page = page;
        this.column = column;
        this.row = row;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TileSpot)) {
            return false;
        }
        TileSpot that = (TileSpot) o;
        return this.page == that.page && this.column == that.column && this.row == that.row;
    }

    @Override
    public final int hashCode() {
        // Order matters in the hash: page 1 at column 0, row 0 gives 1*31*31 = 961, while page 0,
        // column 0, row 1 gives just 1.
        return (((Integer.hashCode(this.page) * 31) + Integer.hashCode(this.column)) * 31) + Integer.hashCode(this.row);
    }

    @Override
    public final String toString() {
        return "TileSpot(page=" + this.page + ", column=" + this.column + ", row=" + this.row + ")";
    }
}
