/*
 * Provides the current GuideHost through a static composition local and a composable that hands a
 * reached guide to it. GuideReached reads the host, remembers a suspend block capturing the host
 * and guide, and runs that block through LaunchedEffect keyed on both. A new guide or host
 * therefore cancels the running effect and starts a fresh one, while recompositions with the same
 * pair leave it running. The restart block re-invokes GuideReached with the same guide when the
 * scope is invalidated.
 */
package app.pritanix.core.ui.guide;

import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.runtime.Updater;
import androidx.room.RoomDatabase$performClear$1$1;
import androidx.work.Worker$$ExternalSyntheticLambda1;

import app.pritanix.domain.guide.Guide;
import app.pritanix.settings.AppInfoKt$$ExternalSyntheticLambda16;

import kotlin.jvm.functions.Function2;

public abstract class GuideReachedKt {
    public static final StaticProvidableCompositionLocal LocalGuideHost;

    static {
        // The default host comes from this factory and applies wherever no ancestor provides
        // LocalGuideHost.
        Worker$$ExternalSyntheticLambda1 defaultHost = new Worker$$ExternalSyntheticLambda1((byte) 25);
        LocalGuideHost = new StaticProvidableCompositionLocal(defaultHost, (byte) 0);
    }

    /**
     * Reports that the user has reached [guide]'s moment to the current [GuideHost].
     */
    public static final void GuideReached(Guide guide, GapComposer $composer, int $changed) {
        $composer.startRestartGroup(-1119297038);
        // The mask 3 covers the force bit and the guide slot; the value 2 means no force and the
        // guide is known unchanged, which is the only case that skips.
        if ($composer.shouldExecute($changed & 1, ($changed & 3) != 2)) {
            GuideHost $host$iv = (GuideHost) $composer.consume(LocalGuideHost);
            // The effect block is rebuilt when a different host instance or guide is provided.
            boolean effect$iv$iv = $composer.changedInstance($host$iv) | $composer.changedInstance(guide);
            Object value$iv = $composer.rememberedValue();
            // Keeps the remembered block unless the host or guide instance changed, so the effect
            // never captures a stale pair.
            if (effect$iv$iv || value$iv == Composer$Companion.Empty) {
                value$iv = new RoomDatabase$performClear$1$1($host$iv, guide, null, (byte) 10);
                $composer.updateRememberedValue(value$iv);
            }
            // Keys on guide and host, so the coroutine restarts only when one of them changes, not
            // on every recomposition.
            Updater.LaunchedEffect(guide, $host$iv, (Function2) value$iv, $composer);
        } else {
            $composer.skipToGroupEnd();
        }
        RecomposeScopeImpl endRestartGroup = $composer.endRestartGroup();
        if (endRestartGroup != null) {
            // Replays the call with the original $changed flags when this scope recomposes.
            endRestartGroup.block = new AppInfoKt$$ExternalSyntheticLambda16(guide, $changed, (byte) 5);
        }
    }
}
