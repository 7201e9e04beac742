package app.pritanix.domain.drawing;

/**
 * Fields are declared in a different order from the constructor parameters, which are left, top,
 * width, height.
 */
public final class CanvasGeometry$Box {
    public final float height;
    public final float left;
    public final float top;
    public final float width;

    public CanvasGeometry$Box(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CanvasGeometry$Box)) {
            return false;
        }
        CanvasGeometry$Box box = (CanvasGeometry$Box) obj;
        // Float.compare makes NaN equal to NaN and 0.0 unequal to -0.0, unlike ==.
        return Float.compare(this.left, box.left) == 0 && Float.compare(this.top, box.top) == 0 && Float.compare(this.width, box.width) == 0 && Float.compare(this.height, box.height) == 0;
    }

    public int hashCode() {
        // Hashes in constructor order: left, top, width, height.
        return Float.hashCode(this.height) + (Float.hashCode(this.width) + (Float.hashCode(this.top) + Float.hashCode(this.left) * 31) * 31) * 31;
    }

    @Override // java.lang.Object
    public String toString() {
        float left = this.left;
        float top = this.top;
        float width = this.width;
        float height = this.height;
        StringBuilder builder = new StringBuilder("Box(left=").append(left).append(", top=").append(top).append(", width=");
        builder.append(width);
        builder.append(", height=");
        builder.append(height);
        builder.append(")");
        return builder.toString();
    }
}
