/*
 * Builds the fixed list of six colour palettes once, when the class is initialised. Each palette
 * starts as ten ARGB values written as long literals, is narrowed element by element to int, and
 * is wrapped in a ColourPalette with a name and two true flags. The six palettes are then
 * gathered, in a fixed order with nibi first, into the public list all, which nothing here changes
 * after the static block.
 */
package app.pritanix.domain.drawing;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


/* The palettes the app ships with. Colours are written as ARGB longs and narrowed to int. */
public abstract class BuiltInPalettes {
    /**
     * Set once in the static block below; entries keep the order in which the palettes are listed
     * there.
     */
    public static final List<ColourPalette> all;

    static {
        // The values are long literals because those above Integer.MAX_VALUE cannot be written as
        // decimal int literals.
        List nibiStrip = CollectionsKt.listOf(new Long[]{Long.valueOf(4279966495L), Long.valueOf(4293212469L), Long.valueOf(4294675456L), Long.valueOf(4294826037L), Long.valueOf(4282622023L), Long.valueOf(4280191205L), Long.valueOf(4287505578L), Long.valueOf(4285353025L), Long.valueOf(4293943954L), Long.valueOf(4294967295L)});
        // collectionSizeOrDefault gives the strip's size, ten, as the initial capacity, so the
        // list is never regrown while filling.
        List nibiColours = new ArrayList(CollectionsKt.collectionSizeOrDefault(nibiStrip, 10));
        Iterator nibiIterator = nibiStrip.iterator();
        while (nibiIterator.hasNext()) {
            // The cast keeps the low 32 bits, so the top byte lands in the sign bit: for example
            // 2^32 - 1 narrows to -1, the packed ARGB int form.
            nibiColours.add(Integer.valueOf((int) ((Number) nibiIterator.next()).longValue()));
        }
        // The two boolean arguments are passed as true for every built-in palette.
        ColourPalette nibi = new ColourPalette("nibi", nibiColours, true, true);
        // Each strip below repeats the same long-to-int loop, so a change to how one palette is
        // converted needs making in all six.
        List pastelStrip = CollectionsKt.listOf(new Long[]{Long.valueOf(4294951870L), Long.valueOf(4294560418L), Long.valueOf(4293055900L), Long.valueOf(4290895789L), Long.valueOf(4288931276L), Long.valueOf(4288209900L), Long.valueOf(4289518590L), Long.valueOf(4291416574L), Long.valueOf(4293314296L), Long.valueOf(4294689244L)});
        List pastelColours = new ArrayList(CollectionsKt.collectionSizeOrDefault(pastelStrip, 10));
        Iterator pastelIterator = pastelStrip.iterator();
        while (pastelIterator.hasNext()) {
            pastelColours.add(Integer.valueOf((int) ((Number) pastelIterator.next()).longValue()));
        }
        List earthStrip = CollectionsKt.listOf(new Long[]{Long.valueOf(4281671961L), Long.valueOf(4284890147L), Long.valueOf(4289090861L), Long.valueOf(4291527234L), Long.valueOf(4292195178L), Long.valueOf(4293582273L), Long.valueOf(4284772389L), Long.valueOf(4280569134L), Long.valueOf(4287211662L), Long.valueOf(4282276977L)});
        List earthColours = new ArrayList(CollectionsKt.collectionSizeOrDefault(earthStrip, 10));
        Iterator earthIterator = earthStrip.iterator();
        while (earthIterator.hasNext()) {
            earthColours.add(Integer.valueOf((int) ((Number) earthIterator.next()).longValue()));
        }
        List neonStrip = CollectionsKt.listOf(new Long[]{Long.valueOf(4294934135L), Long.valueOf(4294282506L), Long.valueOf(4294365964L), Long.valueOf(4285907998L), Long.valueOf(4278306971L), Long.valueOf(4278501840L), Long.valueOf(4282365439L), Long.valueOf(4288062206L), Long.valueOf(4292117247L), Long.valueOf(4294930622L)});
        List neonColours = new ArrayList(CollectionsKt.collectionSizeOrDefault(neonStrip, 10));
        Iterator neonIterator = neonStrip.iterator();
        while (neonIterator.hasNext()) {
            neonColours.add(Integer.valueOf((int) ((Number) neonIterator.next()).longValue()));
        }
        List skinStrip = CollectionsKt.listOf(new Long[]{Long.valueOf(4294372836L), Long.valueOf(4294174683L), Long.valueOf(4294437584L), Long.valueOf(4293581498L), Long.valueOf(4292328854L), Long.valueOf(4288708182L), Long.valueOf(4286733379L), Long.valueOf(4284498228L), Long.valueOf(4282003754L), Long.valueOf(4280886304L)});
        List skinColours = new ArrayList(CollectionsKt.collectionSizeOrDefault(skinStrip, 10));
        Iterator skinIterator = skinStrip.iterator();
        while (skinIterator.hasNext()) {
            skinColours.add(Integer.valueOf((int) ((Number) skinIterator.next()).longValue()));
        }
        List greysStrip = CollectionsKt.listOf(new Long[]{Long.valueOf(4278980629L), Long.valueOf(4280296490L), Long.valueOf(4281743936L), Long.valueOf(4283257432L), Long.valueOf(4284902258L), Long.valueOf(4286612876L), Long.valueOf(4288389287L), Long.valueOf(4290165955L), Long.valueOf(4292073696L), Long.valueOf(4293981949L)});
        List greysColours = new ArrayList(CollectionsKt.collectionSizeOrDefault(greysStrip, 10));
        Iterator greysIterator = greysStrip.iterator();
        while (greysIterator.hasNext()) {
            greysColours.add(Integer.valueOf((int) ((Number) greysIterator.next()).longValue()));
        }
        // nibi is built first and held in a variable; the other five are wrapped inline with the
        // same two flags.
        all = CollectionsKt.listOf(new ColourPalette[]{nibi, new ColourPalette("pastel", pastelColours, true, true), new ColourPalette("earth", earthColours, true, true), new ColourPalette("neon", neonColours, true, true), new ColourPalette("skin", skinColours, true, true), new ColourPalette("greys", greysColours, true, true)});
    }
}
