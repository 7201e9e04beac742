package app.pritanix.data.gif;

import java.util.Arrays;

/** Colour table plus a cache from 15-bit RGB keys to the nearest palette index. */
public final class GifPalette {
    public final int[] colours;
    public final int[] nearest;

    public GifPalette(int[] colours) {
        this.colours = colours;
        this.nearest = new int[32768];
        Arrays.fill(this.nearest, -1);
    }

    public GifPalette(int[] colours, int[] nearest) {
        this.colours = colours;
        this.nearest = nearest;
    }
}
