/*
 * Produces a padded bitmap for one sticker along one of two paths. A picture in a museum frame
 * with a colour and a positive frame width is drawn upright and centred, and its baked ring is
 * drawn over it. If the ring comes back null, or any of those conditions fails, the sticker is
 * instead drawn through a transform that centres and rotates it, and then its text or picture is
 * painted.
 */
package app.pritanix.core.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.glance.session.TimeSource$Companion$$ExternalSyntheticLambda0;

import app.pritanix.domain.drawing.CanvasAspectRatio;
import app.pritanix.domain.drawing.ImageFrame;
import app.pritanix.domain.drawing.Sticker;
import app.pritanix.domain.drawing.WrittenText;
import app.pritanix.renderer.FrameBake;

/**
 * Paints a single sticker, text or picture, into a bitmap of its own sized to the sticker plus
 * padding on each side. A picture in a museum frame with a colour gets its baked frame ring drawn
 * over it; everything else is drawn rotated about the sticker's centre.
 */
public abstract class PlacedPicture {
    public static Bitmap paint(CanvasAspectRatio ratio, Sticker sticker, Bitmap bitmap, float scaleX, float padding, boolean textFlag, TimeSource$Companion$$ExternalSyntheticLambda0 variant) {
        WrittenText writtenText = sticker.text;

        float width = sticker.width;
        float aspect = sticker.aspectRatio;
        // The vertical scale is the horizontal one divided by the canvas ratio; only the transform
        // path uses it.
        float scaleY = scaleX / ratio.getRatio();

        // Sizes are canvas units times scaleX: width 0.2 with padding 0.01 at scaleX 1000 gives
        // 220 px, and an aspect of 2 gives a height of 120 px. Both sizes are held to at least 1
        // px.
        int bitmapWidth = (int) (float) Math.ceil(((2.0f * padding) + width) * scaleX);
        if (bitmapWidth < 1) bitmapWidth = 1;

        int height = (int) (float) Math.ceil(((2.0f * padding) + (width / aspect)) * scaleX);

        Bitmap result = Bitmap.createBitmap(bitmapWidth, height >= 1 ? height : 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        ImageFrame imageFrame = sticker.frame;
        if (writtenText == null && bitmap != null && imageFrame != null) {
            float frameWidth = imageFrame.width;
            if (imageFrame.style.isMuseum() && imageFrame.argb != null && !(frameWidth <= 0.0f)) {
                float pictureW = width * scaleX;
                float pictureH = pictureW / aspect;
                // The picture rect is pictureW by pictureH, centred in the bitmap, so the padding
                // around it is left for the ring.
                RectF rectF = new RectF((result.getWidth() - pictureW) / 2.0f, (result.getHeight() - pictureH) / 2.0f, (result.getWidth() + pictureW) / 2.0f, (result.getHeight() + pictureH) / 2.0f);
                // Both variants bake the same ring.
                Bitmap ring = variant.$r8$classId == 25
                        ? FrameBake.INSTANCE.ring(imageFrame.style, imageFrame.argb.intValue(), result.getWidth(), result.getHeight(), rectF.left, rectF.top, rectF.right, rectF.bottom, Math.min(pictureW, pictureH) * imageFrame.width)
                        : FrameBake.INSTANCE.ring(imageFrame.style, imageFrame.argb.intValue(), result.getWidth(), result.getHeight(), rectF.left, rectF.top, rectF.right, rectF.bottom, Math.min(pictureW, pictureH) * imageFrame.width);
                // The ring's thickness is the picture's shorter side times the frame width. A null
                // ring falls through to the general path below.
                if (ring != null) {
                    // The picture is drawn first and the full-size ring over it at the origin, so
                    // the ring covers the picture's edges.
                    FramedImagePainter.paint(canvas, bitmap, rectF, null, null);
                    canvas.drawBitmap(ring, 0.0f, 0.0f, null);
                    return result;
                }
            }
        }

        // These transforms act on drawing coordinates in reverse order: the scaled sticker centre
        // moves to the origin, is rotated, and then moves to the bitmap centre, so the painters
        // can use full-canvas coordinates.
        canvas.translate(result.getWidth() / 2.0f, result.getHeight() / 2.0f);
        canvas.rotate(-sticker.rotationDegrees);
        canvas.translate(-sticker.center.x * scaleX, -sticker.center.y * scaleY);

        if (writtenText != null) {
            // Text wins over a bitmap, and a sticker with neither leaves the new bitmap fully
            // transparent.
            TextPainter.paint(canvas, sticker, scaleX, scaleY, textFlag);
        } else {
            if (bitmap != null) {
                FramedImagePainter.paintPlaced(canvas, bitmap, sticker, scaleX, scaleY);
            }
        }
        return result;
    }
}
