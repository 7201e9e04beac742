/*
 * Holds one placed shape as four immutable values: two ints and two floats. The mask constructor
 * is the decoding path and keeps only fields whose bit is set; the plain constructor sets all four
 * directly. Equality compares all four fields and uses Float.compare for the floats.
 */
package app.pritanix.feature.live.wire;

import androidx.camera.camera2.pipe.CameraId$$ExternalSyntheticOutline0;
import androidx.compose.foundation.ClickableKt$$ExternalSyntheticOutline0;

import kotlinx.serialization.Serializable;

/**
 * A shape placed on the canvas, in its serialized form. Fields missing from the input decode as zero.
 */
@Serializable
public final class PlacedShapeDto {
    public static final PlacedShapeDto$Companion Companion = new PlacedShapeDto$Companion();
    public final int kind;
    public final int colorArgb;
    public final float strokeWidth;
    public final float corner;

    /** Used by the serializer; each bit of {@code seenMask} marks a field that was present in the input. */
    public PlacedShapeDto(int seenMask, int kind, int colorArgb, float strokeWidth, float corner) {
        // Bits 1, 2, 4 and 8 map to kind, colorArgb, strokeWidth and corner. A clear bit discards
        // the passed value and stores zero instead.
        if ((seenMask & 1) == 0) {
            this.kind = 0;
        } else {
            this.kind = kind;
        }
        if ((seenMask & 2) == 0) {
            this.colorArgb = 0;
        } else {
            this.colorArgb = colorArgb;
        }
        if ((seenMask & 4) == 0) {
            this.strokeWidth = 0.0F;
        } else {
            this.strokeWidth = strokeWidth;
        }
        if ((seenMask & 8) == 0) {
            this.corner = 0.0F;
            return;
        }
        this.corner = corner;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlacedShapeDto)) {
            return false;
        }
        PlacedShapeDto other = (PlacedShapeDto) o;
        if (kind != other.kind) {
            return false;
        }
        if (colorArgb != other.colorArgb) {
            return false;
        }
        // Unlike ==, Float.compare makes NaN equal to NaN and makes 0.0 unequal to -0.0.
        if (Float.compare(strokeWidth, other.strokeWidth) != 0) {
            return false;
        }
        return Float.compare(corner, other.corner) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(kind) * 31;
        result = CameraId$$ExternalSyntheticOutline0.m(colorArgb, result, 31);
        result = CameraId$$ExternalSyntheticOutline0.m(strokeWidth, result, 31);
        return Float.hashCode(corner) + result;
    }

    @Override
    public final String toString() {
        return ClickableKt$$ExternalSyntheticOutline0.m_4("PlacedShapeDto(kind=", kind, ", colorArgb=", colorArgb,
                ", strokeWidth=").append(strokeWidth).append(", corner=").append(corner).append(")").toString();
    }

    /**
     * The parameter order differs from the field order: the two floats come first, then kind and
     * colorArgb.
     */
    public PlacedShapeDto(float strokeWidth, float corner, int kind, int colorArgb) {
        this.kind = kind;
        this.colorArgb = colorArgb;
        this.strokeWidth = strokeWidth;
        this.corner = corner;
    }
}
