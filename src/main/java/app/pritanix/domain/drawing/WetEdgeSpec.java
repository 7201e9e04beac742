package app.pritanix.domain.drawing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The wet edge of a stroke.
 *
 * @property inset fraction of the half-width where the edge band peaks.
 * @property interior density scale in the core.
 */
public final class WetEdgeSpec {

    /**
     * Both fields are fixed constants, so every instance is equal to every other and shares one
     * hash code.
     */
    public final float inset = 0.65f;
    public final float interior = 0.5f;

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof final WetEdgeSpec spec)) {
            return false;
        }
        // Float.compare makes NaN equal to itself and tells 0.0 from -0.0, in step with
        // Float.hashCode.
        return Float.compare(inset, spec.inset) == 0 && Float.compare(interior, spec.interior) == 0;
    }

    @Override
    public int hashCode() {
        int result = Float.hashCode(inset);
        result = 31 * result + Float.hashCode(interior);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "WetEdgeSpec(inset=" + inset + ", interior=" + interior + ')';
    }
}
