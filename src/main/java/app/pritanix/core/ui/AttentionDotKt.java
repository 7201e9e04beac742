/*
 * Draws a small circular dot filled with one color and labelled for accessibility, as a
 * restartable composable. The first composition and any call whose color or description changed
 * build the dot; otherwise the group is skipped. The drawn dot always uses a fixed size of 10 and
 * a fresh modifier chain, and the restart lambda is handed those same values for later
 * recompositions. The two color constants are ready-made values for callers to pass as the color.
 */
package app.pritanix.core.ui;

import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.draw.BlurKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.semantics.SemanticsModifierKt;

import app.pritanix.core.designsystem.theme.NibiColors;

import kotlin.jvm.functions.Function1;

public abstract class AttentionDotKt {
    public static final long PartnerAttention = NibiColors.Partner;
    public static final long FriendAttention = NibiColors.Moss;

    public static final void AttentionDot_CqoSGlc(long color, String description, Modifier modifier, float size, GapComposer $composer, int $changed) {
        // Fails fast with a NullPointerException when description is null, before any group is
        // started.
        description.getClass();
        $composer.startRestartGroup(264136773);
        // 0xd80: modifier and size always take their defaults
        int $dirty = $changed | ($composer.changed(color) ? 4 : 2) | ($composer.changed(description) ? 32 : 16) | 0xd80;
        Modifier dotModifier;
        // Runs the body when the force bit is set or any parameter may have changed; with both
        // changed() calls false and nothing extra in $changed, $dirty is 2|16|0xd80, masking with
        // 0x493 gives 0x492 (1170) and the body is skipped.
        if ($composer.shouldExecute($dirty & 1, ($dirty & 0x493) != 1170)) {
            Modifier$Companion companion = Modifier$Companion.$$INSTANCE;
            // Size comes before clip, and clip before background, so the color only fills the
            // 10-unit circle even though the background shape itself is rectangular.
            Modifier modifier2 = ImageKt.background_bw27NRU(BlurKt.clip(SizeKt.size_3ABfNKs(companion, 10.0F), RoundedCornerShapeKt.CircleShape), color, ColorKt.RectangleShape);
            // True when the description slot holds 32, the value set above when
            // composer.changed(description) returned true.
            boolean descriptionChanged = ($dirty & 0x70) == 32;
            Object semantics = $composer.rememberedValue();
            // Rebuilds the semantics block on first composition or a new description, so the
            // accessibility label never keeps a stale string.
            if (descriptionChanged || semantics == Composer$Companion.Empty) {
                semantics = new QrCodeKt$$ExternalSyntheticLambda2(description, (byte) 3);
                $composer.updateRememberedValue(semantics);
            }
            BoxKt.Box(SemanticsModifierKt.semantics(modifier2, false, (Function1) semantics), $composer, 0);
            dotModifier = companion;
            size = 10.0F;
        } else {
            $composer.skipToGroupEnd();
            dotModifier = modifier;
        }
        // endRestartGroup returns null when nothing in the body can invalidate this scope;
        // otherwise the block re-invokes the composable with the saved arguments.
        RecomposeScopeImpl endRestartGroup = $composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.block = new AttentionDotLambda(color, description, dotModifier, size, $changed);
        }
    }
}
