/*
 * Does two jobs, chosen by classId. Kinds 0 and 1 hold a Streak, a time, a Function0, a modifier
 * and an enabled flag, and redraw the streak badge with them. Kind 2 comes only from the second
 * constructor and keeps a ViewConfiguration and an OffsetProvider in the same Object fields. When
 * the composer says to run, it provides that configuration as LocalViewConfiguration around
 * content built from time, enabled, modifier and the offset provider. The casts in invoke depend
 * on the constructor having set a matching classId.
 */
package app.pritanix.feature.conversations;

import androidx.compose.foundation.text.selection.OffsetProvider;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.Expect_jvmKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.platform.ViewConfiguration;

import app.pritanix.domain.conversation.Streak;
import app.pritanix.feature.canvas.CommentsUiKt$$ExternalSyntheticLambda27;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Recomposes the streak badge, or (kind 2) provides a view configuration to the comments content. */
public final class StreakBadgeKt$$ExternalSyntheticLambda3 implements Function2 {
    /**
     * The second constructor fixes this at 2, while the first takes it from its caller.
     */
    public final byte classId;
    /**
     * Holds a Streak for kinds 0 and 1 and a ViewConfiguration for kind 2. The cast in invoke must
     * match.
     */
    public final Object source;
    /**
     * Holds a Function0 for kinds 0 and 1 and an OffsetProvider for kind 2.
     */
    public final Object callback;
    public final Modifier modifier;
    public final boolean enabled;
    public final long time;

    /**
     * Only 0 or 1 suit this constructor as b. A 2 would send invoke to the kind 2 branch, whose
     * casts of a Streak and a Function0 throw ClassCastException.
     */
    public StreakBadgeKt$$ExternalSyntheticLambda3(Streak streak, long j, Function0 function0, Modifier modifier, boolean z, int i, byte b) {
        this.classId = b;
        this.source = streak;
        this.time = j;
        this.callback = function0;
        this.modifier = modifier;
        this.enabled = z;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Branches 0 and 1 are identical. Only the default branch differs.
        switch (this.classId) {
            case 0:
                GapComposer gapComposer = (GapComposer) obj;
                ((Integer) obj2).getClass();
                HomeChatKt.StreakBadge((Streak) this.source, this.time, (Function0) this.callback, this.modifier, this.enabled, gapComposer, Updater.updateChangedFlags(1));
                return Unit.INSTANCE;
            case 1:
                GapComposer gapComposer2 = (GapComposer) obj;
                ((Integer) obj2).getClass();
                HomeChatKt.StreakBadge((Streak) this.source, this.time, (Function0) this.callback, this.modifier, this.enabled, gapComposer2, Updater.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                ViewConfiguration viewConfiguration = (ViewConfiguration) this.source;
                OffsetProvider offsetProvider = (OffsetProvider) this.callback;
                GapComposer gapComposer3 = (GapComposer) obj;
                // Example: flags 2 make both arguments of shouldExecute false (2 & 1 = 0, 2 & 3 =
                // 2), while flags 3 make both true.
                int intValue = (Integer) obj2;
                // Skip when the composer reports nothing changed.
                if (gapComposer3.shouldExecute(1 & intValue, (intValue & 3) != 2)) {
                    // Supplies the stored ViewConfiguration through LocalViewConfiguration to
                    // content made by rememberComposableLambda from time, enabled, modifier and
                    // the offset provider. The last argument is 56.
                    Updater.CompositionLocalProvider(CompositionLocalsKt.LocalViewConfiguration.defaultProvidedValue$runtime(viewConfiguration),
                            Expect_jvmKt.rememberComposableLambda(1260045569,
                            new CommentsUiKt$$ExternalSyntheticLambda27(this.time, this.enabled, this.modifier, offsetProvider), gapComposer3),
                            gapComposer3, 56);
                } else {
                    // When skipped, skipToGroupEnd leaves this group's earlier output in place
                    // instead of rebuilding it.
                    gapComposer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }

    /**
     * Sets classId to 2 itself, so this constructor always makes the view-configuration kind.
     */
    public StreakBadgeKt$$ExternalSyntheticLambda3(ViewConfiguration viewConfiguration, long j, boolean z, Modifier modifier, OffsetProvider offsetProvider) {
        this.classId = (byte) 2;
        this.source = viewConfiguration;
        this.time = j;
        this.enabled = z;
        this.modifier = modifier;
        this.callback = offsetProvider;
    }
}
