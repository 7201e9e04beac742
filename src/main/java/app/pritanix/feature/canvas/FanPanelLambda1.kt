/*
 * A three-argument function that renders one of two Compose bodies by classId, reading its untyped
 * fields as different types in each branch. Branch 0 works inside BoxWithConstraints. It derives
 * arc geometry and two mappers from the available size, builds a FanPanelLayout from them, and
 * draws it on a full-size Canvas. Then, in order, it passes the layout to function, places label
 * in a bottom band, and passes the layout to last. Any other classId reads the same fields as
 * draft-card inputs and renders DraftCard with two remembered actions. Fields that do not match a
 * branch's casts fail with ClassCastException.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.`SheetDefaultsKt$$ExternalSyntheticLambda2`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.room.`RoomDatabase$$ExternalSyntheticLambda0`
import androidx.work.impl.`WorkerWrapper$$ExternalSyntheticLambda1`
import app.pritanix.feature.conversations.ConversationViewModel
import app.pritanix.feature.conversations.DraftCard
import app.pritanix.feature.conversations.InProgress
import app.pritanix.guide.GuideCardLambda11

class FanPanelLambda1(
    private val motion: Any?,
    private val map: Any?,
    private val flag: Boolean,
    private val function: Function<*>?,
    private val label: Any?,
    private val last: Any?,
    private val classId: Byte,
) : kotlin.jvm.functions.Function3<Any?, Any?, Any?, Any> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        // Only 0 selects the fan panel; every other value takes the draft-card branch.
        when (classId.toInt()) {
            0 -> {
                val boxScope = p1 as BoxWithConstraintsScope
                val composer = p2 as Composer
                val fanMotion = motion as FanRowMotion
                val constraints = boxScope.constraints
                val density = LocalDensity.current
                val maxHeight = constraints.maxHeight.toFloat()
                // Keyed on maxWidth alone, so the geometry is rebuilt only when the width changes.
                val arcGeometry = remember(constraints.maxWidth) {
                    ArcGeometry(constraints.maxWidth)
                }
                // Rebuilt whenever the height, the density or the motion object changes.
                val heightMapper = remember(maxHeight, density, fanMotion) {
                    FanPanelLambda5(maxHeight, density, fanMotion, 0)
                }
                val motionMapper = remember(fanMotion) {
                    `RoomDatabase$$ExternalSyntheticLambda0`(fanMotion, 19)
                }
                // Built anew on every invocation rather than remembered, and also used as a key
                // for onDraw.
                val fanPanelLayout = FanPanelLayout(arcGeometry, heightMapper, motionMapper, map as Map<*, *>)
                val onDraw = remember(flag, fanMotion, arcGeometry, fanPanelLayout) {
                    `WorkerWrapper$$ExternalSyntheticLambda1`(flag, fanMotion, arcGeometry, fanPanelLayout, 4)
                }
                // The Canvas is emitted first, so the content that follows is placed over the
                // drawing.
                Canvas(
                    modifier = Modifier.fillMaxSize(),
                    onDraw = onDraw as DrawScope.() -> Unit,
                )
                (function as ComposableLambda).invoke(fanPanelLayout, composer, 0)
                // Aligning needs the BoxWithConstraints scope, which pins the band to the bottom
                // at BottomBandHeight.
                val bandModifier = with(boxScope) { Modifier.align(Alignment.BottomCenter) }
                    .fillMaxWidth()
                    .height(BottomBandHeight)
                Box(
                    modifier = bandModifier,
                    contentAlignment = Alignment.Center,
                ) {
                    (label as ComposableLambda).invoke(this, composer, 6)
                }
                (last as kotlin.jvm.functions.Function3<Any?, Any?, Any?, Any?>).invoke(fanPanelLayout, composer, 0)
            }
            else -> {
                // In this branch motion, map, function, label and last hold the progress, draft
                // state, action callback, draft text and view model.
                val progress = motion as InProgress
                val draftState = map as MutableState<*>
                val onAction = function as Function1<*, *>
                val draftText = label as String
                val model = last as ConversationViewModel
                // The card action is recreated when the progress, draft state, flag, callback or
                // text changes; the view model is not among its keys.
                val cardAction = remember(progress, draftState, flag, onAction, draftText) {
                    `SheetDefaultsKt$$ExternalSyntheticLambda2`(progress, flag, onAction, draftText, draftState)
                }
                // The model action is keyed on the model instead of the callback and text.
                val modelAction = remember(progress, draftState, flag, model) {
                    GuideCardLambda11(progress, flag, model, draftState, 3)
                }
                DraftCard(progress, cardAction as () -> Unit, modelAction as () -> Unit)
            }
        }
        // Both branches run only for their UI effect, and the result is always Unit.
        return Unit
    }
}
