/*
 * Declares the static composition local that carries the Nibi palette to composables.
 * ThemeKt.NibiTheme provides NibiColors.INSTANCE through it, and the factory passed here supplies
 * the value wherever no provider sits above.
 */
package app.pritanix.core.designsystem.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.work.Worker$$ExternalSyntheticLambda1;

/** Composition local that carries the Nibi palette. */
public abstract class ColorKt {

    public static final StaticProvidableCompositionLocal LocalNibiColors;

    static {
        Worker$$ExternalSyntheticLambda1 defaultFactory = new Worker$$ExternalSyntheticLambda1((byte) 22);
        LocalNibiColors = new StaticProvidableCompositionLocal(defaultFactory, (byte) 0);
    }
}
