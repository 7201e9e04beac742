package app.pritanix.core.ui.guide

import app.pritanix.domain.guide.Guide

/** Host used when none is provided: never shows a card. */
class NoOpGuideHost : GuideHost {

    /** Returns a new effect on each call; this host keeps no state. */
    override fun reached(guide: Guide): () -> Unit = {}

    /** Since no card is ever shown, there is nothing to replay. */
    override fun replay(guide: Guide) {}

    override val cardShowing: Boolean get() = false
}
