/*
 * Describes a rectangle by four final edges, derives width and height from them, and compares by
 * value using Float.compare on each edge.
 */
package app.pritanix.domain.photo;

public final class PictureBox {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    /**
     * Can be negative when bottom lies above top, since nothing here enforces edge order.
     */
    public final float getHeight() {
        return this.bottom - this.top;
    }

    public final float getWidth() {
        return this.right - this.left;
    }

    public PictureBox(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof PictureBox)) {
            return false;
        } else {
            PictureBox pictureBox = (PictureBox) obj;
            // Float.compare counts NaN equal to NaN and 0.0 unlike -0.0, differing from ==, which
            // keeps equals consistent with Float.hashCode below.
            if (Float.compare(this.left, pictureBox.left) != 0) {
                return false;
            } else if (Float.compare(this.top, pictureBox.top) != 0) {
                return false;
            } else if (Float.compare(this.right, pictureBox.right) != 0) {
                return false;
            } else {
                return Float.compare(this.bottom, pictureBox.bottom) == 0;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Mixes the edges in field order with multiplier 31, so boxes that differ only by swapped
        // edges usually hash differently.
        int result = Float.hashCode(this.left);
        result = result * 31 + Float.hashCode(this.top);
        result = result * 31 + Float.hashCode(this.right);
        return result * 31 + Float.hashCode(this.bottom);
    }

    @Override
    public final String toString() {
        return "PictureBox(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ")";
    }
}
