/*
 * Builds 4x5 color matrices as flat 20-element arrays, row after row, for identity, contrast and
 * saturation; matrix joins three color rows with an alpha row that leaves alpha unchanged.
 */
package app.pritanix.domain.photo;

import java.util.Arrays;

import kotlin.collections.ArraysKt;

public abstract class CameraFilterKt {
    /**
     * Scales the 3x3 color block by level and sets each color row's offset to (1 - level) * 128 +
     * brightness, copying alpha and the fourth column from values, which needs at least 15
     * entries; level 2 with brightness 0 gives offset -128, so 64 maps to 0 and 192 to 256.
     */
    public static final float[] contrast(float[] values, float level, float brightness) {
        float[] copy = Arrays.copyOf(values, values.length);

        for(int row = 0; row < 3; ++row) {
            for(int column = 0; column < 3; ++column) {
                int index = row * 5 + column;
                copy[index] = values[index] * level;
            }

            copy[row * 5 + 4] = (1.0F - level) * 128.0F + brightness;
        }

        return copy;
    }

    public static final float[] identity() {
        float[] redRow = {1.0F, 0.0F, 0.0F, 0.0F, 0.0F};
        float[] greenRow = {0.0F, 1.0F, 0.0F, 0.0F, 0.0F};
        float[] blueRow = {0.0F, 0.0F, 1.0F, 0.0F, 0.0F};

        return matrix(redRow, greenRow, blueRow);
    }

    // Builds a 4x5 color matrix from three rows, adding an unchanged alpha row.
    public static final float[] matrix(float[] redRow, float[] greenRow, float[] blueRow) {
        float[] alphaRow = {0.0F, 0.0F, 0.0F, 1.0F, 0.0F};

        return ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(redRow, greenRow), blueRow), alphaRow);
    }

    /**
     * Blends each channel toward a weighted gray of 0.2126, 0.7152 and 0.0722; level 1 gives
     * identity, and level 0 makes all three rows those weights, so every channel gets the same
     * gray.
     */
    public static final float[] saturation(float level) {
        float inverse = 1.0F - level;
        float red = 0.2126F * inverse;
        float green = 0.7152F * inverse;
        float blue = inverse * 0.0722F;
        float[] redRow = {red + level, green, blue, 0.0F, 0.0F};
        float[] greenRow = {red, green + level, blue, 0.0F, 0.0F};
        float[] blueRow = {red, green, blue + level, 0.0F, 0.0F};

        return matrix(redRow, greenRow, blueRow);
    }
}
