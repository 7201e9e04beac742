package app.pritanix.feature.conversations;

import kotlin.jvm.functions.Function0;

/** Everything the new-note type chooser needs to present itself. */
public final class NewNoteChooserSlot {
    /** The conversation it writes into. */
    public final String conversationId;
    /** Whether the chooser is shown. */
    public final boolean visible;
    /** Where its top edge sits above the screen's bottom. */
    public final float bottomOffset;
    /** Whether the seat is held open. */
    public final boolean attached;
    /** Called to dismiss the chooser. */
    public final Function0 onDismiss;

    /**
     * No equals is defined, so two slots with identical values are still distinct. onDismiss is
     * only stored here, never called.
     */
    public NewNoteChooserSlot(String conversationId, boolean visible, float bottomOffset, boolean attached, Function0 onDismiss) {
        this.conversationId = conversationId;
        this.visible = visible;
        this.bottomOffset = bottomOffset;
        this.attached = attached;
        this.onDismiss = onDismiss;
    }
}
