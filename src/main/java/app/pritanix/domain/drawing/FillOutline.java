package app.pritanix.domain.drawing;

public abstract class FillOutline {
    // Manhattan distance between the points a and b of an interleaved x/y array.
    public static final int smoothed$length(int[] coords, int a, int b) {
        // Points (1,5) and (4,1) give 3 + 4 = 7.
        return Math.abs(coords[b * 2] - coords[a * 2]) + Math.abs(coords[(b * 2) + 1] - coords[(a * 2) + 1]);
    }
}
