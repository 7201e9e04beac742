/*
 * Wraps an access-ordered LinkedHashMap so that each lookup, removal and containment check first
 * tests the key or value against the types chosen by kind, and delegates only on a match.
 * Mismatched or null arguments give false, null or the supplied default without touching the map.
 * The eviction hook caps the size by kind after each insertion.
 */
package app.pritanix.core.drawing;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Triple;

/** An access-ordered cache shared by two kinds: 0 maps (text, font) to [TextBlock] and keeps 64
 * entries, any other kind maps a [Triple] key to a [Bitmap] and keeps 6. */
public final class BlockCache extends LinkedHashMap {

    /**
     * Read by every override to choose the accepted key and value types; final, so a cache never
     * switches kinds.
     */
    public final byte kind;

    /**
     * With accessOrder true, each get moves its entry to the end, so the eldest entry evicted is
     * the least recently used.
     */
    public BlockCache(int initialCapacity, float loadFactor, boolean accessOrder, byte kind) {
        super(initialCapacity, loadFactor, accessOrder);
        this.kind = kind;
    }

    @Override
    public final boolean containsKey(Object key) {
        switch (this.kind) {
            case 0:
                // A null key fails instanceof, so it is reported absent.
                return key instanceof Pair ? super.containsKey((Pair) key) : false;
            default:
                return key instanceof Triple ? super.containsKey((Triple) key) : false;
        }
    }

    @Override
    public final boolean containsValue(Object value) {
        switch (this.kind) {
            case 0:
                return value instanceof TextBlock ? super.containsValue((TextBlock) value) : false;
            default:
                return value instanceof Bitmap ? super.containsValue((Bitmap) value) : false;
        }
    }

    @Override
    public final Object get(Object key) {
        switch (this.kind) {
            case 0:
                return key instanceof Pair ? (TextBlock) super.get((Pair) key) : null;
            default:
                return key instanceof Triple ? (Bitmap) super.get((Triple) key) : null;
        }
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        switch (this.kind) {
            case 0:
                // A wrong-typed key returns defaultValue unlooked-up; on a match, defaultValue is
                // cast first, so it must be a TextBlock or null.
                return !(key instanceof Pair) ? defaultValue
                        : (TextBlock) super.getOrDefault((Pair) key, (TextBlock) defaultValue);
            default:
                return !(key instanceof Triple) ? defaultValue
                        : (Bitmap) super.getOrDefault((Triple) key, (Bitmap) defaultValue);
        }
    }

    @Override
    public final boolean remove(Object key, Object value) {
        switch (this.kind) {
            case 0:
                if ((key instanceof Pair) && (value instanceof TextBlock)) {
                    return super.remove((Pair) key, (TextBlock) value);
                }
                return false;
            default:
                if ((key instanceof Triple) && (value instanceof Bitmap)) {
                    return super.remove((Triple) key, (Bitmap) value);
                }
                return false;
        }
    }

    /**
     * Called by LinkedHashMap after each put; for kind 1, the seventh insertion makes size 7 > 6,
     * dropping the eldest and leaving 6.
     */
    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        switch (this.kind) {
            case 0:
                return size() > 64;
            default:
                return size() > 6;
        }
    }

    /**
     * A wrong-typed key yields null, the same as an absent one.
     */
    @Override
    public final Object remove(Object obj) {
        switch (this.kind) {
            case 0:
                TextBlock removedBlock = obj instanceof Pair ? (TextBlock) super.remove((Pair) obj) : null;
                return removedBlock;
            default:
                Bitmap removedBitmap = obj instanceof Triple ? (Bitmap) super.remove((Triple) obj) : null;
                return removedBitmap;
        }
    }
}
