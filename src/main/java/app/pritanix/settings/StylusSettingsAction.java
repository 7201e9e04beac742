package app.pritanix.settings;

import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Kind 0 clears a boolean state; any other kind invokes the list provider held in the state. */
public final class StylusSettingsAction implements Function0 {
    public final MutableState state;
    public final byte kind;

    public StylusSettingsAction(MutableState state, byte kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final java.lang.Object invoke() {
        switch (kind) {
            case 0 -> {
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            default -> {
                // The state must hold a Function0 that returns a List. Any other value throws
                // ClassCastException.
                return (List) ((Function0) state.getValue()).invoke();
            }
        }
    }
}
