/*
 * Fits a canvas of a given aspect ratio into an available slot, then applies zoom and pan to it.
 * box finds the largest centred rectangle of that ratio inside the slot. viewed scales that
 * rectangle about its centre and clamps both scale and pan, so the zoomed canvas still covers the
 * whole fitted area. Both return Box values in the slot's own coordinates.
 */
package app.pritanix.domain.drawing;

import kotlin.ranges.RangesKt;

public abstract class CanvasGeometry {

    /* The largest box of the given aspect ratio, centred in the slot; an empty box when the slot has no area. */
    public static Box box(float width, float height, CanvasAspectRatio canvasAspectRatio) {
        // Set to 1 when the slot is thinner than the ratio, so the box takes the full width;
        // otherwise it takes the full height.
        int narrower = 0;
        canvasAspectRatio.getClass();
        // Also guards the division width / height below against a zero height.
        if (width <= 0.0f || height <= 0.0f) {
            return new Box(0.0f, 0.0f, 0.0f, 0.0f);
        }
        float ratio = canvasAspectRatio.getRatio();
        // Example: a 300x600 slot with 3:4 (0.75) gives 0.5 < 0.75, so the box is 300 wide and
        // 300/0.75 = 400 tall, with top (600-400)/2 = 100.
        if (width / height < ratio) {
            narrower = 1;
        }
        float boxWidth = narrower != 0 ? width : height * ratio;
        float boxHeight = narrower != 0 ? width / ratio : height;
        return new Box((width - boxWidth) / 2.0f, (height - boxHeight) / 2.0f, boxWidth, boxHeight);
    }

    /* The box zoomed about its centre by a scale held between 1 and 4, then panned by no more than the zoom's
     * overflow on each side. */
    public static Box viewed(Box box, float scale, float panX, float panY) {
        // The scale is clamped to 1..4, so the canvas never shrinks below its fitted size.
        float coerceIn = RangesKt.coerceIn(scale, 1.0f, 4.0f);
        float zoomedWidth = box.width * coerceIn;
        float zoomedHeight = box.height * coerceIn;
        // Overflow is how far the zoomed box spills past the fitted box on each side; width 100 at
        // scale 2 gives (200-100)/2 = 50.
        float overflowX = (zoomedWidth - box.width) / 2.0f;
        float overflowY = (zoomedHeight - box.height) / 2.0f;
        // Centring moves the edge out by the overflow, and pan clamped to plus or minus the
        // overflow keeps every edge of the fitted box covered.
        return new Box((box.left - overflowX) + RangesKt.coerceIn(panX, -overflowX, overflowX), (box.top - overflowY) + RangesKt.coerceIn(panY, -overflowY, overflowY), zoomedWidth, zoomedHeight);
    }

    /**
     * Rectangle in float coordinates; equality uses Float.compare, so NaN equals NaN and 0.0
     * differs from -0.0.
     */
    public static final class Box {
        public final float height;
        public final float left;
        public final float top;
        public final float width;

        public Box(float left, float top, float width, float height) {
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
            if (!(obj instanceof CanvasGeometry.Box)) {
                return false;
            }
            CanvasGeometry.Box box = (CanvasGeometry.Box) obj;
            return Float.compare(this.left, box.left) == 0 && Float.compare(this.top, box.top) == 0 && Float.compare(this.width, box.width) == 0 && Float.compare(this.height, box.height) == 0;
        }

        public int hashCode() {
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
}
