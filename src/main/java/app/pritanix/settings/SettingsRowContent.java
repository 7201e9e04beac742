/*
 * Draws one of two row layouts from the same icon, title, subtitle and click action, with kind
 * chosen by constructor overload. invoke runs as a composable lambda taking a composer and a
 * changed mask. Kind 0 checks whether it may skip before drawing a settings list row. Kind 1
 * always re-calls ChoiceRow.
 */
package app.pritanix.settings;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.graphics.vector.ImageVector;

import app.pritanix.feature.invitations.QrScannerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Row content: kind 0 draws a settings list row, kind 1 recomposes a choice row. */
public final class SettingsRowContent implements Function2 {
    public final byte kind;
    public final ImageVector icon;
    public final String title;
    public final String subtitle;
    public final Function0 onClick;

    /**
     * The extra int parameter only selects this overload and kind 1; its value is not stored.
     */
    public SettingsRowContent(ImageVector icon, String title, String subtitle, Function0 onClick, int changed) {
        this.kind = 1;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.onClick = onClick;
    }

    public SettingsRowContent(ImageVector icon, String title, String subtitle, Function0 onClick) {
        this.kind = 0;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.onClick = onClick;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (kind) {
            case 0 -> {
                GapComposer composer = (GapComposer) composerArg;
                int changed = (Integer) changedArg;
                // When the low two bits of changed equal 2, the second argument is false and the
                // body may be skipped. For example, changed = 2 gives (2 & 3) == 2, so the call
                // passes 0 and false. changed = 3 passes 1 and true.
                if (composer.shouldExecute(1 & changed, (changed & 3) != 2)) {
                    // Passes a null modifier, tint 0L, enabled false and changed 0, with default
                    // mask 100 for the omitted parameters.
                    AppInfoKt.SettingsListRow_1YH7lEI(icon, title, null, subtitle, 0L, false, onClick, composer, 0, 100);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }
            default -> {
                GapComposer composer2 = (GapComposer) composerArg;
                int i = 1;
                // Since i is 1, the mask is updateChangedFlags(1), which marks the call as forced.
                QrScannerKt.ChoiceRow(icon, title, subtitle, onClick, composer2, Updater.updateChangedFlags(i | 1));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
