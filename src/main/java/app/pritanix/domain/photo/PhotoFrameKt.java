/*
 * Computes where a picture sits inside a box: the whole box without a border, otherwise a
 * rectangle inset by a border width derived from the frame.
 */
package app.pritanix.domain.photo;

import app.pritanix.domain.drawing.ImageFrame;

public abstract class PhotoFrameKt {
    public static final PictureBox pictureWithin(ImageFrame frame, float boxWidth, float boxHeight) {
        if (!frame.getHasBorder()) {
            return new PictureBox(0.0F, 0.0F, boxWidth, boxHeight);
        } else {
            float frameWidth = frame.getWidth();
            // The border is the smaller fit across width and height; frameWidth 10, box 210 by 410
            // and bottomReach 3 give 100 both ways, leaving a picture from 100 to 110 on each
            // axis.
            float scale = Math.min(frameWidth * boxWidth / (2.0F * frameWidth + 1.0F), frameWidth * boxHeight / ((frame.getBottomReach() + 1.0F) * frameWidth + 1.0F));

            return new PictureBox(scale, scale, boxWidth - scale, boxHeight - frame.getBottomReach() * scale);
        }
    }
}
