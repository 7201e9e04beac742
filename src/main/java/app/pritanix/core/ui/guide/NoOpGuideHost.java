package app.pritanix.core.ui.guide;

import androidx.work.Worker$$ExternalSyntheticLambda1;

import app.pritanix.domain.guide.Guide;

import kotlin.jvm.functions.Function0;

/** Host used when none is provided: never shows a card. */
public final class NoOpGuideHost implements GuideHost {

    /**
     * Returns a new effect on each call; this host keeps no state.
     */
    public Function0 reached(Guide guide) {
        return new Worker$$ExternalSyntheticLambda1((byte) 26);
    }

    /**
     * Since no card is ever shown, there is nothing to replay.
     */
    public void replay(Guide guide) {
    }

    public boolean getCardShowing() {
        return false;
    }
}
