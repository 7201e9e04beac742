/*
 * Declares one static composition local, LocalFeedback, whose default factory is created once in
 * the static initializer; composables that read it get the nearest provided value or that default.
 */
package app.pritanix.core.feedback;

import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.work.Worker$$ExternalSyntheticLambda1;

public abstract class LocalFeedbackKt {
    public static final StaticProvidableCompositionLocal LocalFeedback;

    static {
        Worker$$ExternalSyntheticLambda1 defaultFeedback = new Worker$$ExternalSyntheticLambda1((byte) 24);
        LocalFeedback = new StaticProvidableCompositionLocal(defaultFeedback, (byte) 0);
    }
}
