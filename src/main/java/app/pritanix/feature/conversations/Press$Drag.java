package app.pritanix.feature.conversations;

/** A long hold that then dragged. Carries the Y where the finger went down. */
public final class Press$Drag implements Press {
    public final float startY;

    public Press$Drag(float startY) {
        this.startY = startY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Float.compare makes NaN equal NaN and separates 0.0 from -0.0. This matches
            // Float.hashCode below.
            return (obj instanceof Press$Drag) && Float.compare(this.startY, ((Press$Drag) obj).startY) == 0;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.startY);
    }

    @Override
    public final String toString() {
        return "Drag(startY=" + this.startY + ")";
    }
}
