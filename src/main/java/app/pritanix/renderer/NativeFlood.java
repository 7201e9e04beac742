/*
 * Declares native flood-fill and region-ownership routines from the nibi_renderer library, reached
 * through one shared instance. The library loads when the class is first initialised, so a missing
 * library fails on first use rather than on each call.
 */
package app.pritanix.renderer;

public final class NativeFlood {

    public static final NativeFlood INSTANCE = new NativeFlood();

    static {
        System.loadLibrary("nibi_renderer");
    }

    public final native boolean bordered(int[] owners, boolean[] candidate, boolean[] stack, int[] through, int columns, int rows, int start, int side, int x, int y, int width, boolean[] out);

    public final native boolean isFill(boolean[] rim, byte[] line, int width, int height, int region, int n, boolean visible, int x, float alpha);

    public final native int[] owners(boolean[] opaque, int columns, int rows, int floor);

    public final native boolean visibleRegion(int[] colors, int[] opaque, int columns, int rows, int small, int x, int y, int label, int average, boolean[] stack);
}
