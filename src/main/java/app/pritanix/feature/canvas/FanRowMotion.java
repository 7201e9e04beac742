package app.pritanix.feature.canvas;

import androidx.compose.animation.core.Animatable;

import java.util.LinkedHashMap;

/** Animation state of the fan's rows. */
public final class FanRowMotion {
    public final LinkedHashMap apexes;
    public final LinkedHashMap alphas;
    public final Animatable tall;

    /**
     * Stores the caller's maps themselves, unchecked, so later changes the caller makes to them
     * show through here.
     */
    public FanRowMotion(LinkedHashMap apexes, LinkedHashMap alphas, Animatable tall) {
        this.apexes = apexes;
        this.alphas = alphas;
        this.tall = tall;
    }
}
