/*
 * Orders values in one of two ways, picked by the byte given to the constructor. compare casts
 * both arguments to the type that kind expects, so values of other types raise ClassCastException.
 */
package app.pritanix.domain.drawing;

import java.util.Comparator;

import kotlin.collections.IndexedValue;
import kotlin.comparisons.ComparisonsKt__ComparisonsKt;

/**
 * Kind 0 orders indexed values by their index; any other kind puts non-null integers before nulls.
 */
public final class DrawingDraftComparator implements Comparator {
    public final byte $r8$classId;

    public DrawingDraftComparator(byte b) {
        this.$r8$classId = b;
    }

    @Override
    public final int compare(Object t, Object t2) {
        switch (this.$r8$classId) {
            case 0:
                return ComparisonsKt__ComparisonsKt.compareValues(((IndexedValue) t).index, ((IndexedValue) t2).index);
            default:
                // False sorts before true, so any two non-null integers compare as equal, and so
                // do two nulls.
                return ComparisonsKt__ComparisonsKt.compareValues((Integer) t == null, (Integer) t2 == null);
        }
    }
}
