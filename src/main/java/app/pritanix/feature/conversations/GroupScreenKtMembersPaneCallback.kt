/*
 * Routes single-argument callbacks by kind, reusing three untyped fields whose meaning depends on
 * the kind. Kind 0 turns a chosen member option into either a view-model task or a pending
 * confirmation. Kind 1 is a traversal visitor that stops at the first interested drag-and-drop
 * node containing the event position and stores it in a shared ref. Kind 2 updates the shared
 * revealed-row key and side. Each field is cast to the type its kind expects, so pairing fields
 * with the wrong kind throws ClassCastException at invoke.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState
import androidx.compose.ui.draganddrop.AndroidDragAndDropManager
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropNode
import androidx.compose.ui.draganddrop.DragAndDrop_androidKt
import androidx.compose.ui.node.HitTestResultKt
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.node.TraversableNode.Companion.TraverseDescendantsAction
import androidx.compose.ui.platform.AndroidComposeView
import androidx.glance.session.`TimeSource$Companion$$ExternalSyntheticLambda0`
import app.pritanix.core.ui.RowReveal
import app.pritanix.domain.group.GroupMember
import dagger.hilt.android.internal.ThreadUtil
import kotlin.jvm.internal.Ref

/**
 * Single-argument callback: [kind] 0 handles a member option, 1 finds the drop target under a
 * drag event, 2 tracks which row is revealed and on which side.
 */
class GroupScreenKtMembersPaneCallback(
    private val viewModel: Any?,
    private val member: Any?,
    private val confirming: Any?,
    private val kind: Byte,
) : (Any?) -> Any? {

    /**
     * Stores rowKey in viewModel, revealedLeading in member and revealedKey in confirming; the
     * last two are swapped relative to the parameter order.
     */
    constructor(rowKey: String, revealedKey: MutableState<*>, revealedLeading: MutableState<*>) :
        this(rowKey, revealedLeading, revealedKey, 2)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        val unit = Unit
        when (kind.toInt()) {
            0 -> {
                val option = p1 as MemberOption
                val confirmingState = confirming as MutableState<Any?>
                val model = viewModel as GroupViewModel
                val groupMember = member as GroupMember
                val userId = groupMember.userId
                // Ordinals 2 and 4 only stage a confirmation in confirmingState for a later
                // prompt; ordinals 0, 1 and 3 act at once through a GroupViewModelRemoveTask
                // carrying the member's user id and a different kind number.
                when (option.ordinal) {
                    0 -> model.act(GroupViewModelRemoveTask(model, userId, null, 3))
                    1 -> model.act(GroupViewModelRemoveTask(model, userId, null, 4))
                    2 -> confirmingState.value = MemberConfirmation.Transfer(groupMember)
                    3 -> model.act(GroupViewModelRemoveTask(model, userId, null, 1))
                    4 -> confirmingState.value = MemberConfirmation.Remove(groupMember)
                    else -> {
                        `TimeSource$Companion$$ExternalSyntheticLambda0`.`m$1`()
                        return null
                    }
                }
                return unit
            }
            1 -> {
                val node = p1 as TraversableNode
                val dropNode = node as DragAndDropNode
                val dragAndDropManager = (HitTestResultKt.requireOwner(member as DragAndDropNode) as AndroidComposeView)
                    .dragAndDropManager as AndroidDragAndDropManager
                val action: TraverseDescendantsAction
                // A node matches only if the manager lists it among interested targets and its
                // bounds contain the event position in root coordinates.
                if (dragAndDropManager.interestedTargets.contains(dropNode) &&
                    ThreadUtil.contains_Uv8p0NA(
                        dropNode,
                        DragAndDrop_androidKt.getPositionInRoot(confirming as DragAndDropEvent)
                    )
                ) {
                    (viewModel as Ref.ObjectRef<Any?>).element = node
                    // Cancelling keeps the first match; the remaining nodes are not visited.
                    action = TraverseDescendantsAction.CancelTraversal
                } else {
                    action = TraverseDescendantsAction.ContinueTraversal
                }
                return action
            }
            else -> {
                val reveal = p1 as RowReveal
                val revealedKey = confirming as MutableState<Any?>
                // NONE clears the revealed key and leaves the side flag as it was; any other
                // reveal records this row's key and sets the side flag true only for LEADING.
                if (reveal == RowReveal.NONE) {
                    revealedKey.value = ""
                } else {
                    revealedKey.value = viewModel as String
                    (member as MutableState<Any?>).value = reveal == RowReveal.LEADING
                }
                return unit
            }
        }
    }
}
