/*
 * Replays one of three composables that each take an action and a modifier: the guides page, an
 * empty swatch or the language page. The caller chooses which one through kind. invoke passes the
 * stored changed mask with bit 0 set, so the replay runs as a forced call with the original
 * arguments.
 */
package app.pritanix.settings;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;

import app.pritanix.feature.canvas.RadialControlsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Recomposition callback shared by several composables; {@code kind} selects which one is re-invoked. */
public final class SettingsScreenContent implements Function2 {
    public final byte kind;
    public final Function0 action;
    public final Modifier modifier;
    public final int changed;

    /**
     * Unlike the sibling callbacks, kind comes from the caller rather than from the choice of
     * constructor.
     */
    public SettingsScreenContent(Function0 action, Modifier modifier, int changed, byte kind) {
        this.kind = kind;
        this.action = action;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object composerArg, java.lang.Object changedArg) {
        // Only 0 and 1 have their own branches. Every other byte value, 2 included, replays
        // LanguagePage.
        switch (kind) {
            case 0 -> {
                // changed | 1 forces bit 0, so a stored mask of 0 is sent as 1 before
                // updateChangedFlags.
                AppInfoKt.GuidesPage(action, modifier, (GapComposer) composerArg, Updater.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            }
            case 1 -> {
                RadialControlsKt.EmptySwatch_Kz89ssw(action, modifier, (GapComposer) composerArg, Updater.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            }
            default -> {
                AppInfoKt.LanguagePage(action, modifier, (GapComposer) composerArg, Updater.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            }
        }
    }
}
