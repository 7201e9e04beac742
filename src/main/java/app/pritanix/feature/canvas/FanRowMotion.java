/*
 * Per-row animation state: one Animatable per FanRow for the apex and one for the alpha, plus a
 * single tall value shared by all rows.
 */
package app.pritanix.feature.canvas;

import androidx.compose.animation.core.Animatable;
import androidx.compose.animation.core.AnimationVector1D;

import java.util.LinkedHashMap;

/** Animation state of the fan's rows. */
public final class FanRowMotion {
    /**
     * LinkedHashMap keeps rows in insertion order when iterated; a row missing from a map has no
     * Animatable of that kind.
     */
    public final LinkedHashMap<FanRow, Animatable<Float, AnimationVector1D>> apexes;
    public final LinkedHashMap<FanRow, Animatable<Float, AnimationVector1D>> alphas;
    public final Animatable<Float, AnimationVector1D> tall;

    public FanRowMotion(LinkedHashMap<FanRow, Animatable<Float, AnimationVector1D>> apexes, LinkedHashMap<FanRow, Animatable<Float, AnimationVector1D>> alphas, Animatable<Float, AnimationVector1D> tall) {
        this.apexes = apexes;
        this.alphas = alphas;
        this.tall = tall;
    }
}
