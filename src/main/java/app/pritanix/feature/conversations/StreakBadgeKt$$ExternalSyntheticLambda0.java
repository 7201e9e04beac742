/*
 * Stores a StreakRepairPrompt and three callbacks so the streak repair dialog can be drawn again
 * later. It is called with a composer and a change-flag Integer and returns Unit.
 */
package app.pritanix.feature.conversations;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Recomposes the streak repair dialog. */
public final class StreakBadgeKt$$ExternalSyntheticLambda0 implements Function2 {
    public final byte classId;
    public final StreakRepairPrompt prompt;
    public final Function0 onCancel;
    public final Function0 onDismiss;
    public final Function0 onRepair;

    /**
     * After the prompt, the callbacks arrive in the order repair, dismiss, cancel.
     */
    public StreakBadgeKt$$ExternalSyntheticLambda0(StreakRepairPrompt streakRepairPrompt, Function0 function0, Function0 function02, Function0 function03, int i, byte b) {
        this.classId = b;
        this.prompt = streakRepairPrompt;
        this.onRepair = function0;
        this.onDismiss = function02;
        this.onCancel = function03;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // All three branches make the same call, so classId does not change what is drawn.
        switch (this.classId) {
            case 0:
                GapComposer gapComposer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                // Passes the stored prompt and callbacks in the dialog's parameter order, with the
                // composer from the first argument and flags from updateChangedFlags(1).
                HomeChatKt.StreakRepairDialog(this.prompt, this.onRepair, this.onDismiss, this.onCancel, gapComposer, Updater.updateChangedFlags(1));
                return Unit.INSTANCE;
            case 1:
                GapComposer gapComposer2 = (GapComposer) obj;
                ((Integer) obj2).getClass();
                HomeChatKt.StreakRepairDialog(this.prompt, this.onRepair, this.onDismiss, this.onCancel, gapComposer2, Updater.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                GapComposer gapComposer3 = (GapComposer) obj;
                ((Integer) obj2).getClass();
                HomeChatKt.StreakRepairDialog(this.prompt, this.onRepair, this.onDismiss, this.onCancel, gapComposer3, Updater.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
