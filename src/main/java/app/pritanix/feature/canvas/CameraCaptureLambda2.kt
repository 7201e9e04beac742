/*
 * Picks the capture sheet's side tools from the current camera step and lays them out in the three
 * slots of CutAlign.SideTools__jt2gSs. While shooting, the first slot holds the viewfinder
 * controls, the optional middle slot holds the camera-switch button and the last slot holds the
 * shutter; CameraCaptureLambda27 builds the switch button and the shutter. In Review, two review
 * lambdas fill the outer slots and the middle slot is left empty. Each branch opens and closes its
 * own replace group, so the composer can tell the branches apart when the step changes.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.rememberComposableLambda
import app.pritanix.guide.GuideCardContentLambda
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3

/**
 * Capture sheet side tools: the viewfinder tools while shooting, the review tools in Review,
 * nothing when the camera is unavailable.
 */
class CameraCaptureLambda2(
    val step: CameraStep,
    val controls: ViewfinderControls,
    val controlsEnabled: Boolean,
    val indexState: MutableIntState,
    val showSwitchState: MutableState<Boolean>,
    val switchState: MutableState<Boolean>,
    val shutterState: MutableState<Boolean>,
    val reviewEnabled: Boolean,
    val reviewText: String,
    val onReview: Function1<Any, Any>
) : Function3<BoxScope, Composer, Int, Any> {
    override fun invoke(boxScope: BoxScope, composer: Composer, i: Int): Any {
        val state = shutterState
        // The body runs only when the changed bits in i show that the inputs may differ or that
        // composition is forced; otherwise the whole group is skipped below.
        if (composer.shouldExecute((i and 17) != 16, i and 1)) {
            // Viewfinder is matched by type and Capturing by equality; both count as shooting and
            // share one layout.
            if (step is CameraStep.Viewfinder || step == CameraStep.Capturing) {
                composer.startReplaceGroup(-264570185)
                val enabled = controlsEnabled
                val impl: ComposableLambda = rememberComposableLambda(
                    517198487,
                    GuideCardContentLambda(
                        controls,
                        enabled,
                        indexState
                    ),
                    composer
                )
                // The switch slot stays null unless showSwitchState is true, and the empty group
                // in the else branch keeps the group structure the same on both paths.
                val composeImpl: ComposableLambda?
                if (showSwitchState.value) {
                    composer.startReplaceGroup(389050754)
                    composeImpl = rememberComposableLambda(
                        333545339,
                        CameraCaptureLambda27(switchState, enabled),
                        composer
                    )
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(389819863)
                    composer.endReplaceGroup()
                    composeImpl = null
                }
                // The shutter is built with CameraCaptureLambda27's (enabled, state) constructor,
                // which selects its shutter role, and it reads the shutterState captured at the
                // top of invoke.
                CutAlign.SideTools__jt2gSs(
                    impl,
                    composeImpl,
                    rememberComposableLambda(
                        -910093099,
                        CameraCaptureLambda27(
                            enabled,
                            state
                        ),
                        composer
                    ),
                    0f,
                    composer,
                    390
                )
                composer.endReplaceGroup()
            } else if (step is CameraStep.Review) {
                composer.startReplaceGroup(-264504352)
                // In Review, reviewEnabled goes to both outer slots; the first slot also gets
                // reviewText and shutterState, and the last gets onReview and the current step.
                CutAlign.SideTools__jt2gSs(
                    rememberComposableLambda(
                        444623936,
                        GuideCardContentLambda(
                            reviewEnabled,
                            reviewText,
                            state,
                            3
                        ),
                        composer
                    ),
                    null,
                    rememberComposableLambda(
                        -1088022786,
                        GuideCardContentLambda(
                            reviewEnabled,
                            onReview,
                            step,
                            4
                        ),
                        composer
                    ),
                    0f,
                    composer,
                    438
                )
                composer.endReplaceGroup()
            } else if (step == CameraStep.Unavailable) {
                // An unavailable camera produces only an empty group, so no side tools appear.
                composer.startReplaceGroup(391394106)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-264573740)
                composer.endReplaceGroup()
                // Any other step closes its group and then throws.
                throw NoWhenBranchMatchedException()
            }
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
