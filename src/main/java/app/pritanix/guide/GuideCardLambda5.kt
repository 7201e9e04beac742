/*
 * Calls either the guide card or its content composable, chosen by classId, with the same guide
 * and callback. Id 0 checks the changed bits and can skip. Id 1 and every other id call straight
 * through with flags of 1.
 */
package app.pritanix.guide

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import app.pritanix.domain.guide.Guide

class GuideCardLambda5 private constructor(
    private val classId: Byte,
    private val guide: Guide,
    private val function: () -> Unit,
) : (Any?, Any?) -> Any? {

    /**
     * The two-argument form always selects id 0. The other form drops changed.
     */
    constructor(guide: Guide, function: () -> Unit) : this(0, guide, function)

    constructor(guide: Guide, function: () -> Unit, changed: Int, classId: Byte) : this(classId, guide, function)

    override fun invoke(composerValue: Any?, changedValue: Any?): Any? {
        val composer = composerValue as GapComposer
        val changed = changedValue as Int
        when (classId.toInt()) {
            0 -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    GuideCardKt.GuideCardContent(guide, function, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> GuideCardKt.GuideCard(guide, function, composer, Updater.updateChangedFlags(1))
            else -> GuideCardKt.GuideCardContent(guide, function, composer, Updater.updateChangedFlags(1))
        }
        return Unit
    }
}
