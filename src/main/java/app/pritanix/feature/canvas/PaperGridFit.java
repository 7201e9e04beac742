/*
 * Value holding how many rows are shown, each row's height and the tile size, compared and hashed
 * field by field.
 */
package app.pritanix.feature.canvas;

/** How many rows are shown, how tall each is, and the tile size. */
public final class PaperGridFit {
    public final int shown;
    public final float rowHeight;
    public final float tile;

    /**
     * The constructor takes rowHeight, tile, shown, not the field order, and swapping the two
     * float arguments compiles without complaint.
     */
    public PaperGridFit(float rowHeight, float tile, int shown) {
        this.shown = shown;
        this.rowHeight = rowHeight;
        this.tile = tile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PaperGridFit)) return false;
        PaperGridFit that = (PaperGridFit) o;
        if (shown != that.shown) return false;
        // Float.compare makes NaN equal to NaN and 0.0 differ from -0.0, which keeps equals
        // consistent with Float.hashCode.
        if (Float.compare(rowHeight, that.rowHeight) != 0) return false;
        return Float.compare(tile, that.tile) == 0;
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(shown);
        result = 31 * result + Float.hashCode(rowHeight);
        return 31 * result + Float.hashCode(tile);
    }

    @Override
    public String toString() {
        return "PaperGridFit(shown=" + shown + ", rowHeight=" + rowHeight + ", tile=" + tile + ")";
    }
}
