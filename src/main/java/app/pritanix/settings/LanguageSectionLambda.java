/*
 * Holds the arguments of one of two composable calls so that the call can be replayed on
 * recomposition: a language choice row or a selection handle icon. Each constructor fixes kind and
 * fills the shared fields. invoke casts the composer argument and re-calls the matching function.
 * In both branches it ignores its second argument.
 */
package app.pritanix.settings;

import androidx.compose.foundation.text.selection.SimpleLayoutKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;

import app.pritanix.core.locale.AppLanguage;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Recomposition callback: kind 0 redraws a language choice, kind 1 a selection handle icon. */
public final class LanguageSectionLambda implements Function2 {
    /**
     * Set only by the constructors: 0 for the language choice and 1 for the handle icon. Any value
     * other than 0 takes the default branch.
     */
    public final byte kind;
    /**
     * Holds an AppLanguage for kind 0 and a Modifier for kind 1, so the casts in invoke depend on
     * kind matching the constructor that stored it.
     */
    public final Object value;
    public final Function0 onAction;
    public final boolean selected;
    /**
     * Narrowed to a byte, so only the low eight bits of the int argument are kept.
     */
    public final byte flags;

    public LanguageSectionLambda(AppLanguage language, boolean selected, Function0 onAction, int changed, int flags) {
        kind = 0;
        this.value = language;
        this.selected = selected;
        this.onAction = onAction;
        this.flags = (byte) flags;
    }

    public LanguageSectionLambda(Modifier modifier, Function0 onAction, boolean selected, int flags) {
        kind = 1;
        this.value = modifier;
        this.onAction = onAction;
        this.selected = selected;
        this.flags = (byte) flags;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object composerArg, java.lang.Object changedArg) {
        switch (kind) {
            case 0 -> {
                int i = 1;
                // The changed mask is fixed at updateChangedFlags(1 | 48), that is of 49, whatever
                // the caller passed.
                AppInfoKt.LanguageChoice((AppLanguage) value, selected, onAction, (GapComposer) composerArg,
                                Updater.updateChangedFlags(i | 48), flags);
                return kotlin.Unit.INSTANCE;
            }
            default -> {
                // Here the stored flags serve as the changed mask with bit 0 forced on. The
                // composer is passed second, unlike in the kind 0 call.
                SimpleLayoutKt.SelectionHandleIcon(Updater.updateChangedFlags(flags | 1), (GapComposer) composerArg, (Modifier) value, onAction,
                        selected);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
