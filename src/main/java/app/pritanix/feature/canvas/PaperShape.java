/*
 * Compose Shape that builds an outline from the object given at construction: with switching_field
 * 0 that object is a CanvasGeometry.Box and the result is a rounded rectangle, with any other
 * value it is an AndroidPath and the result is a generic outline. Neither branch reads the size
 * passed in, so the outline does not follow the layout's size.
 */
package app.pritanix.feature.canvas;

import androidx.compose.ui.geometry.RoundRect;
import androidx.compose.ui.geometry.RoundRectKt;
import androidx.compose.ui.graphics.AndroidPath;
import androidx.compose.ui.graphics.Outline;
import androidx.compose.ui.graphics.Outline$Generic;
import androidx.compose.ui.graphics.Outline$Rounded;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

import app.pritanix.domain.drawing.CanvasGeometry;

/** Outline of a box with 18px rounded corners, or of a given path, chosen by [switching_field]. */
public final class PaperShape implements Shape {
    public final byte switching_field;
    public final Object paper;

    public PaperShape(Object obj, byte b) {
        this.switching_field = b;
        this.paper = obj;
    }

    @Override
    public final Outline createOutline_Pq9zytI(long size, LayoutDirection layoutDirection, Density density) {
        switch (this.switching_field) {
            case 0:
                layoutDirection.getClass();
                density.getClass();
                // The box gives absolute coordinates: a box at left 10, top 20, 100 wide and 50
                // tall yields the rectangle from 10, 20 to 110, 70.
                CanvasGeometry.Box box = (CanvasGeometry.Box) this.paper;
                float left = box.left;
                float top = box.top;
                float right = left + box.width;
                float bottom = top + box.height;
                // Corner radius packed as x in the high 32 bits and y in the low 32 bits.
                long radiusX = Float.floatToRawIntBits(18.0f);
                RoundRect rect = RoundRectKt.RoundRect_gG7oq9Y(left, top, right, bottom, (Float.floatToRawIntBits(18.0f) & 0xffffffffL) | radiusX << 32);
                return new Outline$Rounded(rect);
            default:
                // A paper of the wrong type for the chosen branch fails here with
                // ClassCastException.
                AndroidPath androidPath = (AndroidPath) this.paper;
                return new Outline$Generic(androidPath);
        }
    }
}
