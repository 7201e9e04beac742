/*
 * Bundles several unrelated four-argument lambdas into one class, and the byte passed to the
 * constructor picks which body runs. Ids 0, 2 and 3 take an animated content scope, a second
 * argument, a composer and boxed changed flags. Id 0 shows the live diagnostic screen, id 3 draws
 * its string argument as body-small text, and id 2 returns without emitting anything. Id 1 takes
 * no composer and builds a PlatformSelectionBehaviorsImpl from a coroutine context, a context, a
 * selected-text type and a locale list. Any other id acts as a lazy-list item that draws a
 * skeleton placeholder, and every branch except id 1 returns Unit.
 */
package app.pritanix.navigation;

import android.content.Context;

import androidx.compose.animation.AnimatedContentScopeImpl;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.LazyItemScopeImpl;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.foundation.text.selection.PlatformSelectionBehaviorsImpl;
import androidx.compose.foundation.text.selection.SelectedTextType;
import androidx.compose.material3.TextKt;
import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.intl.LocaleList;
import androidx.compose.ui.text.style.TextAlign;
import androidx.navigation.NavBackStackEntry;

import app.pritanix.core.designsystem.theme.NibiColors;
import app.pritanix.core.ui.nibi.NibiIconsKt;
import app.pritanix.feature.live.StrokeCodec;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function4;

public final class NibiNavHostComposables implements Function4 {

    /**
     * Fixed at construction, so a given instance always behaves as the same single lambda each
     * time it is invoked.
     */
    public final byte switching_field;

    public NibiNavHostComposables(byte id) {
        this.switching_field = id;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object first, Object second, Object third, Object fourth) {
        byte id = this.switching_field;
        Unit unit = Unit.INSTANCE;
        switch (id) {
            case 0:
                AnimatedContentScopeImpl AnimatedComposable = (AnimatedContentScopeImpl) first;
                NavBackStackEntry it = (NavBackStackEntry) second;
                GapComposer composer = (GapComposer) third;
                ((Number) fourth).intValue();
                StrokeCodec.LiveDiagnosticScreen(null, null, composer, 0);
                return unit;
            case 1:
                CoroutineContext coroutineContext = (CoroutineContext) first;
                Context context = (Context) second;
                SelectedTextType selectedTextType = (SelectedTextType) third;
                LocaleList localeList = (LocaleList) fourth;
                return new PlatformSelectionBehaviorsImpl(coroutineContext, context, selectedTextType, localeList);
            case 2:
                AnimatedContentScopeImpl AnimatedComposable2 = (AnimatedContentScopeImpl) first;
                NavBackStackEntry it2 = (NavBackStackEntry) second;
                GapComposer composer2 = (GapComposer) third;
                ((Number) fourth).intValue();
                return unit;
            case 3:
                AnimatedContentScopeImpl AnimatedComposable3 = (AnimatedContentScopeImpl) first;
                String text = (String) second;
                GapComposer composer3 = (GapComposer) third;
                int intValue = ((Number) fourth).intValue();
                // Reads the typography from the current composition local, so the text follows
                // whatever theme surrounds this call site.
                TextStyle textStyle = ((Typography) composer3.consume(TypographyKt.LocalTypography)).bodySmall;
                // The shift moves the caller's changed bits for the string argument into the slot
                // Text uses for its first parameter. For example, changed 48 gives 48 >> 3 = 6,
                // and 6 & 14 = 6, so Text sees the same stability bits for its text.
                TextKt.Text_Nvy7gAk(text, null, NibiColors.TextPrimary, 0L, null, 0L, new TextAlign(3), 0L, 0, false, 0, 0, textStyle, composer3, intValue >> 3 & 14, 0, 130042);
                return unit;
            default:
                LazyItemScopeImpl LazyColumn = (LazyItemScopeImpl) first;
                ((Number) second).intValue();
                GapComposer composer4 = (GapComposer) third;
                int intValue2 = ((Number) fourth).intValue();
                // Bit 0 of the changed flags forces this item to execute.
                int flags = intValue2 & 1;
                // The condition is false only when the masked value is exactly 128. For example,
                // 128 lets the composer skip, while 0 or 129 make it run the body.
                if (composer4.shouldExecute(flags, (intValue2 & 129) != 128)) {
                    // Fills the available width at a height of 72 dp, with 16 dp rounded corners.
                    NibiIconsKt.NibiSkeleton(SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(Modifier$Companion.$$INSTANCE, 1.0f), 72.0f), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(16.0f), composer4, 6, 0);
                } else {
                    // A skipped item must still move the composer past its group, so the slot
                    // table stays aligned with the previous composition.
                    composer4.skipToGroupEnd();
                }
                return unit;
        }
    }
}
