/*
 * Five-argument function whose invoke dispatches on switching_field: case 0 draws the frame glyph,
 * 1 starts a text processing activity, 2 and 3 open the same context menu, 4 draws the cut mode
 * icon, and any other value draws nothing. The byte given at construction fixes an instance to one
 * branch, so callers must pass the argument types that branch casts to, or a ClassCastException
 * follows. The composable branches take p4 as the composer and p5 as the caller's changed bits.
 */
package app.pritanix.feature.canvas;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession;
import androidx.compose.foundation.text.contextmenu.internal.DefaultTextContextMenuDropdownProvider_androidKt;
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.text.TextRange;
import androidx.compose.ui.unit.Dp;

import app.pritanix.core.designsystem.theme.NibiColors;
import app.pritanix.domain.drawing.FrameStyle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function5;

/**
 * Shared five-argument lambdas, chosen by [switching_field]: the frame glyph, the text
 * processing intent, the context menu, the cut mode icon, and an empty composable.
 */
public final class ComposableSingletons$FrameWheelKt$$ExternalSyntheticLambda0 implements Function5 {
    /**
     * Values 0 to 4 have their own cases; every other value falls to the default branch.
     */
    public final byte switching_field;

    public ComposableSingletons$FrameWheelKt$$ExternalSyntheticLambda0(byte b) {
        this.switching_field = b;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5) {
        Unit unit = Unit.INSTANCE;
        switch (this.switching_field) {
            case 0: {
                BoxScope boxScope = (BoxScope) p1;
                FrameStyle frameStyle = (FrameStyle) p2;
                Dp dp = (Dp) p3;
                GapComposer gapComposer = (GapComposer) p4;
                int changed = (Integer) p5;
                // Throws NullPointerException when boxScope is null, before any composer call is
                // made.
                boxScope.getClass();
                int dirty = changed;
                // Each parameter owns a slot in changed (masks 6, 48, 384); a zero slot means the
                // caller did not know, so the composer is asked, and 4, 32 or 256 marks a change
                // while 2, 16 or 128 marks none.
                if ((changed & 6) == 0) {
                    dirty |= gapComposer.changed(boxScope) ? 4 : 2;
                }
                if ((changed & 48) == 0) {
                    // A null frameStyle is tracked as ordinal -1, so switching between null and
                    // the first style still counts as a change.
                    dirty |= gapComposer.changed(frameStyle == null ? -1 : frameStyle.ordinal()) ? 32 : 16;
                }
                if ((changed & 384) == 0) {
                    dirty |= gapComposer.changed(dp.value) ? 256 : 128;
                }
                // The second argument is false only when the masked bits equal 1170: all three
                // parameters unchanged, bit 1024 set and bit 0 clear; for example changed 1024
                // with nothing reported changed gives dirty 1170.
                if (gapComposer.shouldExecute(dirty & 1, (dirty & 1171) != 1170)) {
                    // Masking with 1022 keeps bits 1 to 9, the three parameter slots, and drops
                    // bit 0 and bit 1024.
                    CutAlign.FrameGlyph_TDGSqEk(boxScope, frameStyle, dp.value, gapComposer, dirty & 1022);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                break;
            }
            case 1: {
                Context context = (Context) p1;
                ResolveInfo resolveInfo = (ResolveInfo) p2;
                boolean readOnly = (Boolean) p3;
                CharSequence charSequence = (CharSequence) p4;
                // getMin and getMax order the range's ends, so a selection from 5 back to 2 still
                // yields the characters at 2, 3 and 4.
                long range = ((TextRange) p5).packedValue;
                String selected = charSequence.subSequence(TextRange.getMin_impl(range), TextRange.getMax_impl(range)).toString();
                Intent processIntent = new Intent().setAction("android.intent.action.PROCESS_TEXT").setType("text/plain").putExtra("android.intent.extra.PROCESS_TEXT_READONLY", readOnly);
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // Naming the resolved activity's package and class sends the intent to that one
                // activity rather than letting the system choose.
                Intent targetedIntent = processIntent.setClassName(activityInfo.packageName, activityInfo.name);
                targetedIntent.putExtra("android.intent.extra.PROCESS_TEXT", selected);
                // Runs at once on the given context; if the named activity cannot be found,
                // startActivity throws ActivityNotFoundException.
                context.startActivity(targetedIntent);
                break;
            }
            case 2: {
                TextContextMenuSession session = (TextContextMenuSession) p1;
                TextContextMenuDataProvider provider = (TextContextMenuDataProvider) p2;
                Function0 onDismiss = (Function0) p3;
                GapComposer gapComposer = (GapComposer) p4;
                int changed = (Integer) p5;
                int dirty = changed;
                if ((changed & 6) == 0) {
                    // Bit 8 for the first parameter, and bit 64 for the second, switch the check
                    // from changed to changedInstance; onDismiss always uses changedInstance.
                    dirty |= ((changed & 8) == 0 ? gapComposer.changed(session) : gapComposer.changedInstance(session)) ? 4 : 2;
                }
                if ((changed & 48) == 0) {
                    dirty |= ((changed & 64) == 0 ? gapComposer.changed(provider) : gapComposer.changedInstance(provider)) ? 32 : 16;
                }
                if ((changed & 384) == 0) {
                    dirty |= gapComposer.changedInstance(onDismiss) ? 256 : 128;
                }
                if (gapComposer.shouldExecute(dirty & 1, (dirty & 1171) != 1170)) {
                    DefaultTextContextMenuDropdownProvider_androidKt.OpenContextMenu(session, provider, onDismiss, gapComposer, dirty & 1022);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                break;
            }
            // Same body as case 2, so the two byte values give interchangeable instances.
            case 3: {
                TextContextMenuSession session = (TextContextMenuSession) p1;
                TextContextMenuDataProvider provider = (TextContextMenuDataProvider) p2;
                Function0 onDismiss = (Function0) p3;
                GapComposer gapComposer = (GapComposer) p4;
                int changed = (Integer) p5;
                int dirty = changed;
                if ((changed & 6) == 0) {
                    dirty |= ((changed & 8) == 0 ? gapComposer.changed(session) : gapComposer.changedInstance(session)) ? 4 : 2;
                }
                if ((changed & 48) == 0) {
                    dirty |= ((changed & 64) == 0 ? gapComposer.changed(provider) : gapComposer.changedInstance(provider)) ? 32 : 16;
                }
                if ((changed & 384) == 0) {
                    dirty |= gapComposer.changedInstance(onDismiss) ? 256 : 128;
                }
                if (gapComposer.shouldExecute(dirty & 1, (dirty & 1171) != 1170)) {
                    DefaultTextContextMenuDropdownProvider_androidKt.OpenContextMenu(session, provider, onDismiss, gapComposer, dirty & 1022);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                break;
            }
            case 4: {
                BoxScope boxScope = (BoxScope) p1;
                CutMode cutMode = (CutMode) p2;
                Dp dp = (Dp) p3;
                GapComposer gapComposer = (GapComposer) p4;
                int changed = (Integer) p5;
                // boxScope gets no change slot here, which is why the skip mask below is 1169
                // rather than 1171.
                boxScope.getClass();
                cutMode.getClass();
                int dirty = changed;
                if ((changed & 48) == 0) {
                    dirty |= gapComposer.changed(cutMode.ordinal()) ? 32 : 16;
                }
                if ((changed & 384) == 0) {
                    dirty |= gapComposer.changed(dp.value) ? 256 : 128;
                }
                if (gapComposer.shouldExecute(dirty & 1, (dirty & 1169) != 1168)) {
                    ImageVector icon = cutMode.icon;
                    long tint = NibiColors.TextPrimary;
                    // The icon is kept at a proportion of the face size.
                    float iconSize = dp.value * 0.44f;
                    // At a 50 dp face the icon is 22 dp square; it has no content description and
                    // uses the theme's primary text colour as tint.
                    IconKt.Icon_ww6aTOc_2(icon, null, SizeKt.size_3ABfNKs(Modifier$Companion.$$INSTANCE, iconSize), tint, gapComposer, 48, 0);
                } else {
                    gapComposer.skipToGroupEnd();
                }
                break;
            }
            default: {
                // Casts and null-checks its arguments but draws nothing; it only tells the
                // composer to skip the group when shouldExecute returns false.
                String text = (String) p1;
                ((Boolean) p2).getClass();
                Dp dp = (Dp) p3;
                GapComposer gapComposer = (GapComposer) p4;
                int changed = (Integer) p5;
                text.getClass();
                if (!gapComposer.shouldExecute(changed & 1, (changed & 1025) != 1024)) {
                    gapComposer.skipToGroupEnd();
                }
                break;
            }
        }
        return unit;
    }
}
