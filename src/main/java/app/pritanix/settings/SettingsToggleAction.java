/*
 * Click handler built around a value callback and the checked state it was created with. Kinds 0
 * to 2 send the negated state, and kind 3 sends a delete question only when unchecked. The checked
 * value is captured at construction, so each instance reports the change relative to that
 * snapshot.
 */
package app.pritanix.settings;

import app.pritanix.feature.invitations.ContactQuestion;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Click action: kinds 0-2 flip a toggle, kind 3 asks to delete when not already checked. */
public final class SettingsToggleAction implements Function0 {
    public final boolean checked;
    public final Function1 onValueChange;
    public final byte kind;

    /**
     * Kind is caller-supplied. Values 0, 1 and 2 toggle, and any other value behaves like kind 3.
     */
    public SettingsToggleAction(Function1 onValueChange, boolean checked, byte kind) {
        this.kind = kind;
        this.onValueChange = onValueChange;
        this.checked = checked;
    }

    /**
     * The two-argument overload always builds kind 3.
     */
    public SettingsToggleAction(Function1 onValueChange, boolean checked) {
        kind = 3;
        this.checked = checked;
        this.onValueChange = onValueChange;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0 -> {
                // Sends the opposite of the captured state, so checked = true calls onValueChange
                // with false.
                onValueChange.invoke(!checked);
                return Unit.INSTANCE;
            }
            case 1 -> {
                onValueChange.invoke(!checked);
                return Unit.INSTANCE;
            }
            case 2 -> {
                onValueChange.invoke(!checked);
                return Unit.INSTANCE;
            }
            default -> {
                // When checked is true, nothing is sent and the click has no effect. The callback
                // here receives a ContactQuestion rather than a Boolean.
                if (!checked) {
                    onValueChange.invoke(ContactQuestion.DELETE);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
