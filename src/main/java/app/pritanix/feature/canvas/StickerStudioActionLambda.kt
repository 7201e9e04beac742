/*
 * Runs one of three edits on the captured StickerMask, picked by classId, then tells the view
 * model and plays a feedback cue. Each case first calls stickerCutScreenLetGo with the mask and
 * the three captured states. It then edits the mask only when it is not null, and finally calls
 * model.changed() and the feedback. So the view model is told and a cue plays even when the mask
 * is null or there was nothing to undo or redo. Undo and redo move StickerMask.Step snapshots
 * between the mask's history and undone stacks and bump version on each move.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback

// classId 0 undoes the last mask step, 1 clears the mask, any other value redoes.
class StickerStudioActionLambda(
    val mask: StickerMask?,
    val model: StickerStudioViewModel,
    val feedback: Feedback,
    val state: MutableState<*>,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val classId: Byte,
) : Function0<Any?> {

    override operator fun invoke() =
        when (classId.toInt()) {
            0 -> {
                stickerCutScreenLetGo(mask, state, state1, state2)
                val fosValue = mask
                if (fosValue != null) {
                    val derive =
                        fosValue
                    // With an empty history nothing changes and version keeps its value, yet the
                    // UNDONE cue still plays below.
                    if (!derive.history.isEmpty()) {
                        derive.version++
                        derive.undone.addLast(
                            element = StickerMask.Step(
                                mask = derive.mask,
                                picked = derive.picked,
                            ),
                        )
                        // The current mask and picked flag were pushed onto undone first, so a
                        // redo can bring them back. For example, history [A, B] with current C
                        // ends as history [A], undone ending in C, and current B.
                        val step = derive.history.removeLast()
                        derive.mask = step.mask
                        derive.picked = step.picked
                    }
                }
                model.changed()
                feedback.play(cue = Cue.UNDONE)
                Unit
            }
            1 -> {
                stickerCutScreenLetGo(mask, state, state1, state2)
                val mutableStateOf = mask
                if (mutableStateOf != null) {
                    // checkpoint runs while the mask still holds its old bytes, before they are
                    // replaced.
                    mutableStateOf.checkpoint()
                    // A new array of the same length, with every byte -1, is assigned rather than
                    // filling the old one. Undo and redo steps hold mask arrays by reference, so a
                    // stored step keeps its contents.
                    mutableStateOf.mask = ByteArray(size = mutableStateOf.mask.size) { -1 }
                    mutableStateOf.picked = false
                }
                model.changed()
                // The CLEAR_BUILDING cue is stopped before CLEARED plays.
                feedback.stop(cue = Cue.CLEAR_BUILDING)
                feedback.play(cue = Cue.CLEARED)
                Unit
            }
            else -> {
                stickerCutScreenLetGo(mask, state, state1, state2)
                val calculateLeftPaddingFn = mask
                if (calculateLeftPaddingFn != null) {
                    val derive = calculateLeftPaddingFn
                    // This mirrors undo: the current state goes onto history and the newest undone
                    // step becomes current. With undone empty, nothing changes.
                    if (!derive.undone.isEmpty()) {
                        derive.version++
                        derive.history.addLast(
                            element = StickerMask.Step(
                                mask = derive.mask,
                                picked = derive.picked,
                            ),
                        )
                        val step = derive.undone.removeLast()
                        derive.mask = step.mask
                        derive.picked = step.picked
                    }
                }
                model.changed()
                feedback.play(cue = Cue.REDONE)
                Unit
            }
        }
}
