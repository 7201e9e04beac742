/*
 * Supplies the body of a button as a three-argument composable lambda: scope, composer and changed
 * mask. Kind 0 either shows a progress spinner or an icon, spacer and label. Kind 1 hands label,
 * icon and loading to the shared ButtonContent. Both kinds skip their body when the changed mask
 * allows it and the composer agrees.
 */
package app.pritanix.settings;

import androidx.compose.foundation.layout.OffsetKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.material3.TextKt;
import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.text.TextStyle;

import app.pritanix.core.designsystem.theme.NibiColors;
import app.pritanix.core.ui.nibi.NibiIconsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** Button row content: kind 0 shows a spinner or icon and label, kind 1 the shared button content. */
public final class SettingsScopedContent implements Function3 {
    public final byte kind;
    public final String label;
    public final ImageVector icon;
    public final boolean loading;

    /**
     * Parameter order (boolean, ImageVector, String) selects kind 0. The same three values in the
     * other order select kind 1.
     */
    public SettingsScopedContent(boolean loading, ImageVector icon, String label) {
        this.kind = 0;
        this.loading = loading;
        this.icon = icon;
        this.label = label;
    }

    public SettingsScopedContent(String label, ImageVector icon, boolean loading) {
        this.kind = 1;
        this.label = label;
        this.icon = icon;
        this.loading = loading;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object scopeArg, java.lang.Object composerArg, java.lang.Object changedArg) {
        switch (kind) {
            case 0 -> {
                GapComposer composer = (GapComposer) composerArg;
                int changed = (Integer) changedArg;
                // Masking with 0x11 reads bit 0 and bit 4. A result of 16 (for example changed =
                // 16) passes false and permits skipping. changed = 17 passes 1 and true, so the
                // body runs.
                if (composer.shouldExecute(changed & 1, (changed & 0x11) != 16)) {
                    Modifier$Companion companion = Modifier$Companion.$$INSTANCE;
                    if (loading) {
                        // The two branches open replace groups with different keys. When loading
                        // flips, the old subtree is replaced rather than reused.
                        composer.startReplaceGroup(431141355);
                        long color = NibiColors.Danger;
                        // A 20 by 20 spinner in the Danger color with a 2.0 stroke. Flags 390 and
                        // 56 are the changed and defaults masks for the remaining arguments.
                        ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(SizeKt.size_3ABfNKs(companion, 20.0F),
                                color, 2.0F, 0L, 0, 0.0F, composer, 390, 56);
                        composer.end(false);
                    } else {
                        composer.startReplaceGroup(431338143);
                        Modifier iconModifier = SizeKt.size_3ABfNKs(companion, 20.0F);
                        // A null content description leaves the icon unlabelled, since the label
                        // text follows it.
                        IconKt.Icon_ww6aTOc_2(icon, null, iconModifier, 0L, composer, 432, 8);
                        // A 10-wide spacer separates the icon from the label in the row.
                        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 10.0F));
                        // Reads labelLarge from the current LocalTypography, so the label follows
                        // the theme in effect at this point.
                        TextStyle labelLarge = ((Typography) composer.consume(TypographyKt.LocalTypography)).labelLarge;
                        TextKt.Text_Nvy7gAk(label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, labelLarge,
                                composer, 0, 0, 131070);
                        composer.end(false);
                    }
                } else {
                    composer.skipToGroupEnd();
                }
            }
            default -> {
                GapComposer composer2 = (GapComposer) composerArg;
                int changed2 = (Integer) changedArg;
                // Uses the same 0x11 skip test as kind 0.
                if (composer2.shouldExecute(changed2 & 1, (changed2 & 0x11) != 16)) {
                    long color = NibiColors.OnMoss;
                    // Tints the content with OnMoss and passes changed mask 3072.
                    NibiIconsKt.ButtonContent_Bx497Mc(label, icon, loading, color, composer2, 3072);
                } else {
                    composer2.skipToGroupEnd();
                }
            }
        }
        // Arrow cases do not fall through, so both branches leave the switch here and return Unit.
        return Unit.INSTANCE;
    }
}
