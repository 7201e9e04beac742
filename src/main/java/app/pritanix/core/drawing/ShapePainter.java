/*
 * Draws a sticker's shape as a stroked outline on a canvas. The size comes from the sticker width
 * times scaleX, with height from the aspect ratio. Shapes builds the outline points, which are
 * joined into a Path. The canvas is translated to the scaled centre and rotated before drawing,
 * then restored. A sticker without a shape, or with a non-positive size, draws nothing.
 */
package app.pritanix.core.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import app.pritanix.domain.drawing.NormalizedPoint;
import app.pritanix.domain.drawing.PlacedShape;
import app.pritanix.domain.drawing.Shapes;
import app.pritanix.domain.drawing.Shapes.Outline;
import app.pritanix.domain.drawing.Sticker;

import kotlin.Pair;

public final class ShapePainter {

    /**
     * colorArgb, when not null, replaces the shape's own colour; height follows scaleX through the
     * aspect ratio, so the shape keeps its proportions even when scaleX and scaleY differ.
     */
    public static void paint(Canvas canvas, Sticker sticker, float scaleX, float scaleY, Integer colorArgb) {
        PlacedShape shape = sticker.getShape();
        if (shape != null) {
            float width = sticker.getWidth() * scaleX;
            float height = width / sticker.getAspectRatio();
            if (!(width <= 0.0F) && !(height <= 0.0F)) {
                Shapes.Outline outline = Shapes.INSTANCE.outline(shape.getKind(), width, height, shape.getCorner());
                Path path = new Path();
                int index = 0;
                for (Object o : outline.getPoints()) {
                    Pair pair = (Pair) o;
                    float px = ((Number) pair.getFirst()).floatValue();
                    float py = ((Number) pair.getSecond()).floatValue();
                    // The first point starts the path and each later one adds a straight segment;
                    // with no points the path stays empty.
                    if (index == 0) {
                        path.moveTo(px, py);
                    } else {
                        path.lineTo(px, py);
                    }
                    index++;
                }
                if (outline.getClosed()) {
                    path.close();
                }
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(colorArgb != null ? colorArgb.intValue() : shape.getArgb());
                // Stroke width scales with scaleX only, like the width.
                paint.setStrokeWidth(shape.getStrokeWidth() * scaleX);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                // Restoring to the saved count keeps the translation and rotation from carrying
                // over to later drawing on the same canvas.
                int save = canvas.save();
                NormalizedPoint center = sticker.getCenter();
                canvas.translate(center.getX() * scaleX, center.getY() * scaleY);
                canvas.rotate(sticker.getRotationDegrees());
                canvas.drawPath(path, paint);
                canvas.restoreToCount(save);
            }
        }
    }
}
