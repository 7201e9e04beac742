/*
 * Holds an encoded grid as a size and a flat boolean array, with value semantics so two instances
 * built from equal contents compare equal. equals, hashCode and toString all work on the array
 * contents rather than the array reference.
 */
package app.pritanix.core.ui;

import java.util.Arrays;

public final class QrEncoder$Matrix {
    public final int size;

    public final boolean[] bits;

    public QrEncoder$Matrix(int size, boolean[] boolArray) {
        this.size = size;
        this.bits = boolArray;
    }

    /**
     * Arrays.equals compares element by element, so two different arrays with the same bits are
     * equal.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof QrEncoder$Matrix) || this.size != ((QrEncoder$Matrix) obj).size || !Arrays.equals(this.bits, ((QrEncoder$Matrix) obj).bits)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines size and content hash in the usual 31-multiplier way, keeping hashCode
        // consistent with equals.
        int i = this.size * 31;
        boolean[] bits = this.bits;
        return i + Arrays.hashCode(bits);
    }

    public final String toString() {
        String str = Arrays.toString(this.bits);
        return "Matrix(size=" + this.size + ", bits=" + str + ")";
    }
}
