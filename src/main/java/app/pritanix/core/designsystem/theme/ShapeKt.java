/*
 * Builds the Material shape scale from five rounded-corner shapes with radii 8, 12, 16, 20 and 28.
 * ThemeKt hands it to MaterialTheme.
 */
package app.pritanix.core.designsystem.theme;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.Shapes;

/**
 * Shape scale, from extra-small to extra-large corner radii.
 */
public abstract class ShapeKt {

    /**
     * The arguments are positional in Material's order: extraSmall, small, medium, large,
     * extraLarge. Reordering them moves radii to different roles.
     */
    public static final Shapes Shapes = new Shapes(
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(8.0f),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(12.0f),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(16.0f),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(20.0f),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(28.0f)
    );
}
