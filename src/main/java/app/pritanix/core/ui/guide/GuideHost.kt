package app.pritanix.core.ui.guide

import app.pritanix.domain.guide.Guide

/**
 * The seam a reached guide is reported through: a screen says "the user reached this moment"
 * ([reached]) and the host decides what to show.
 *
 * Provided through [LocalGuideHost] rather than passed as a parameter.
 */
interface GuideHost {

    /** Report that the user has reached [guide]'s moment; returns the effect to run on leaving it. */
    fun reached(guide: Guide): () -> Unit

    /** Show [guide] again. */
    fun replay(guide: Guide)

    /** Whether a guide card is showing. */
    val cardShowing: Boolean
}
