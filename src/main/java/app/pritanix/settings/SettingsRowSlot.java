/*
 * Captures every argument of one of two composable calls, a settings list row or a side tool
 * button, so the call can be replayed with the same inputs. The two constructors differ in
 * parameter order, and each fixes kind and fills the shared fields. invoke casts the stored values
 * back to the types the target expects. It also passes the stored changed mask with bit 0 set
 * through updateChangedFlags.
 */
package app.pritanix.settings;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import app.pritanix.feature.canvas.RadialControlsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/** Recomposition callback: kind 0 redraws a settings list row, kind 1 a side tool button. */
public final class SettingsRowSlot implements Function2 {
    public final byte kind;
    public final ImageVector icon;
    public final String title;
    /**
     * Holds the String detail for kind 0 and the Function3 content for kind 1. The cast in each
     * invoke branch relies on this pairing.
     */
    public final Object detail;
    /**
     * Packed color value forwarded unchanged to either target.
     */
    public final long tint;
    public final boolean enabled;
    public final Function0 onClick;
    /**
     * Caller's changed mask, kept so the replayed call can pass it back with bit 0 forced on.
     */
    public final int changed;
    public final Modifier modifier;
    /**
     * Narrowed to a byte, so only the low eight bits of the int are kept. It is forwarded as the
     * defaults mask.
     */
    public final byte flags;

    /**
     * Builds kind 0, the list row replay; detail must be a String here.
     */
    public SettingsRowSlot(ImageVector icon, String title, Modifier modifier, String detail, long tint, boolean enabled, Function0 onClick, int changed, int flags) {
        this.kind = 0;
        this.icon = icon;
        this.title = title;
        this.modifier = modifier;
        this.detail = detail;
        this.tint = tint;
        this.enabled = enabled;
        this.onClick = onClick;
        this.changed = changed;
        this.flags = (byte) flags;
    }

    /**
     * Builds kind 1, the side tool button replay. The content lambda is stored in detail, since
     * the two kinds share one field.
     */
    public SettingsRowSlot(ImageVector icon, String title, Function0 onClick, Modifier modifier, boolean enabled, long tint, Function3 content, int changed, int flags) {
        this.kind = 1;
        this.icon = icon;
        this.title = title;
        this.onClick = onClick;
        this.modifier = modifier;
        this.enabled = enabled;
        this.tint = tint;
        this.detail = content;
        this.changed = changed;
        this.flags = (byte) flags;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object composerArg, java.lang.Object changedArg) {
        switch (kind) {
            case 0 -> {
                // changed | 1 sets the low bit, so a stored 0 becomes 1 and a stored 6 becomes 7
                // before updateChangedFlags.
                AppInfoKt.SettingsListRow_1YH7lEI(icon, title, modifier, (java.lang.String) detail, tint, enabled, onClick, (GapComposer) composerArg, Updater.updateChangedFlags(changed | 1), flags);
                return kotlin.Unit.INSTANCE;
            }
            default -> {
                // Casts detail back to Function3. This is valid only because the kind 1
                // constructor stored a Function3 there.
                RadialControlsKt.SideToolButton_cd68TDI(icon, title, onClick, modifier, enabled, tint, (Function3) detail, (GapComposer) composerArg, Updater.updateChangedFlags(changed | 1), flags);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
