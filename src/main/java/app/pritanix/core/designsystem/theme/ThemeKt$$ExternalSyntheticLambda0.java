/*
 * Wraps a composable content lambda in a two-argument function that Compose calls with a composer
 * and changed flags. The classId byte picks one of six behaviours. Case 0 applies MaterialTheme
 * with the Nibi scheme, shapes and typography around the content, and case 4 serves as NibiTheme's
 * restart block. Cases 1, 2, 3 and the default hand the content to flow-row, lazy-layout, sheet
 * and card helpers. Every case returns Unit.
 */
package app.pritanix.core.designsystem.theme;

import androidx.compose.foundation.layout.FlowRowScopeInstance;
import androidx.compose.foundation.lazy.layout.LazyLayoutKt;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.material3.SheetDefaultsKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

import app.pritanix.feature.invitations.QrScannerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ThemeKt$$ExternalSyntheticLambda0 implements Function2 {
    /**
     * Picks the branch in invoke. Values 0 through 4 have their own cases, and any other value
     * falls through to the QrScannerKt.Card branch.
     */
    public final byte classId;
    public final ComposableLambdaImpl content;

    public ThemeKt$$ExternalSyntheticLambda0(ComposableLambdaImpl content, byte classId) {
        this.classId = classId;
        this.content = content;
    }

    /** The changed flags are not kept. */
    public ThemeKt$$ExternalSyntheticLambda0(ComposableLambdaImpl content, int $changed, byte classId) {
        this.classId = classId;
        this.content = content;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object arg0, Object arg1) {
        switch (classId) {
            case 0:
                GapComposer $composer = (GapComposer) arg0;
                int $changed = ((Integer) arg1).intValue();
                // The expression ($changed & 3) != 2 is false only when the low two bits equal 2.
                // For example, 2 yields false, while 0, 1 or 3 yield true; the composer uses this
                // to decide whether to run or skip the group.
                if ($composer.shouldExecute($changed & 1, ($changed & 3) != 2)) {
                    MaterialThemeKt.MaterialTheme(ThemeKt.NibiColorScheme, ShapeKt.Shapes, TypeKt.Typography, this.content, $composer, 438);
                } else {
                    $composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 1:
                GapComposer $composer2 = (GapComposer) arg0;
                int $changed1 = ((Integer) arg1).intValue();
                if ($composer2.shouldExecute($changed1 & 1, ($changed1 & 3) != 2)) {
                    // The content runs with FlowRowScopeInstance as its receiver scope.
                    this.content.invoke(FlowRowScopeInstance.INSTANCE, $composer2, 6);
                } else {
                    $composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 2:
                GapComposer $composer3 = (GapComposer) arg0;
                // Cases 2 to 5 ignore arg1. Their flags come from fixed constants passed through
                // Updater.updateChangedFlags, not from the caller.
                LazyLayoutKt.LazySaveableStateHolderProvider(this.content, $composer3, Updater.updateChangedFlags(7));
                return Unit.INSTANCE;
            case 3:
                GapComposer $composer4 = (GapComposer) arg0;
                SheetDefaultsKt.DragHandleWithTooltip(this.content, $composer4, Updater.updateChangedFlags(55));
                return Unit.INSTANCE;
            case 4:
                GapComposer $composer5 = (GapComposer) arg0;
                // This is the restart path for NibiTheme: it recomposes the theme with the same
                // content and recomputed flags, since the constructor that takes $changed drops
                // them.
                ThemeKt.NibiTheme(this.content, $composer5, Updater.updateChangedFlags(7));
                return Unit.INSTANCE;
            default:
                GapComposer $composer6 = (GapComposer) arg0;
                QrScannerKt.Card(this.content, $composer6, Updater.updateChangedFlags(7));
                return Unit.INSTANCE;
        }
    }
}
