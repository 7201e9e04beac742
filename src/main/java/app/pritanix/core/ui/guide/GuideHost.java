package app.pritanix.core.ui.guide;

import app.pritanix.domain.guide.Guide;

import kotlin.jvm.functions.Function0;

/**
 * The seam a reached guide is reported through: a screen says "the user reached this moment"
 * ([reached]) and the host decides what to show.
 *
 * Provided through [LocalGuideHost] rather than passed as a parameter.
 */
public interface GuideHost {

    /** Report that the user has reached [guide]'s moment; returns the effect to run for it. */
    Function0 reached(Guide guide);

    /** Show [guide] again. */
    void replay(Guide guide);

    /** Whether a guide card is showing. */
    boolean getCardShowing();
}
