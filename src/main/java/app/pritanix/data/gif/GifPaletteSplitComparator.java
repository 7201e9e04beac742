/*
 * Compares two boxed 15-bit colour keys by one 5-bit channel, shifting right by 10, 5 or 0 for
 * channel 0, 1 or 2. Key 32264 reads red 31, green 16 and blue 8.
 */
package app.pritanix.data.gif;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Orders 15-bit colour keys by one 5-bit channel (0 red, 1 green, 2 blue). */
public final class GifPaletteSplitComparator implements Comparator {
    public final int channel;

    public GifPaletteSplitComparator(int channel) {
        this.channel = channel;
    }

    @Override
    public final int compare(Object t1, Object t2) {
        int c1 = (((Number) t1).intValue() >> (10 - (this.channel * 5))) & 31;
        return ComparisonsKt.compareValues(Integer.valueOf(c1), Integer.valueOf((((Number) t2).intValue() >> (10 - (this.channel * 5))) & 31));
    }
}
