/*
 * Immutable value holding the page, column and row of a pinned tile plus a pinnedAt long; equality
 * and hashing cover all four fields, so the same spot with two different pinnedAt values gives
 * unequal pins.
 */
package app.pritanix.domain.home;

public final class TilePin {
    public final int page;
    public final int column;
    public final int row;
    public final long pinnedAt;

    public TilePin(int page, int column, int row, long pinnedAt) {
        this.page = page;
        this.column = column;
        this.row = row;
        this.pinnedAt = pinnedAt;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TilePin)) {
            return false;
        }
        TilePin that = (TilePin) o;
        return this.page == that.page && this.column == that.column && this.row == that.row && this.pinnedAt == that.pinnedAt;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with the 31 multiplier in declaration order, so page 0, column
        // 0, row 1, pinnedAt 0 hashes to 31, while row 0 with pinnedAt 1 hashes to 1.
        return (((((Integer.hashCode(this.page) * 31) + Integer.hashCode(this.column)) * 31) + Integer.hashCode(this.row)) * 31) + Long.hashCode(this.pinnedAt);
    }

    @Override
    public final String toString() {
        return "TilePin(page=" + this.page + ", column=" + this.column + ", row=" + this.row + ", pinnedAt=" + this.pinnedAt + ")";
    }
}
