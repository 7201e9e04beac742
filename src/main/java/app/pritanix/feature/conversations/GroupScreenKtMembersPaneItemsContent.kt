/*
 * Draws one row of the group members list for a lazy-list item index. It reads the member at that
 * index and derives self, friend and request status from the UI state. It then builds the options
 * the current user may apply to that member from both roles. Finally it passes them to MemberRow
 * with a remembered callback that routes a picked option to the view model or to the shared
 * confirmation state.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.RoundRectKt
import app.pritanix.domain.conversation.GroupRole
import app.pritanix.domain.group.GroupDetail
import app.pritanix.domain.group.GroupMember

/**
 * Item content lambda receiving the lazy item scope, the index, the composer and the changed
 * flags; items must be indexable by every index the list requests.
 */
class GroupScreenKtMembersPaneItemsContent(
    private val items: List<*>,
    private val state: GroupUiState,
    private val detail: GroupDetail,
    private val viewModel: GroupViewModel,
    private val confirming: MutableState<*>,
) : (Any?, Any?, Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val itemScope = p1 as LazyItemScopeImpl
        val index = (p2 as Number).toInt()
        val composer = p3 as GapComposer
        val changed = (p4 as Number).toInt()
        var dirty: Int
        // When the caller left the scope bits undetermined, composer.changed decides: 4 for
        // changed, 2 for same; the index bits work the same way with 32 and 16.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(itemScope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        var isOwner = true
        // Skips only when dirty masked by 0x93 equals 146, that is bits 2, 16 and 128 set and bit
        // 1 clear; changed = 0 with both values unchanged gives dirty = 18, which does not match,
        // so the row is drawn.
        if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
            val member = items[index] as GroupMember
            composer.startReplaceGroup(-1640081851)
            val userId = member.userId
            val state = state
            val currentUserId = state.currentUserId
            val requestedIds = state.requestedIds
            val isSelf = userId == currentUserId
            val avatar = state.avatars[userId] as String?
            val myRole = detail.myRole
            val role = member.role
            val isFriend = state.friendIds.contains(userId)
            val isRequested = requestedIds.contains(userId)
            val options = RoundRectKt.createListBuilder()
            // Which actions the current user may take on this member depends on both roles.
            if (!isSelf) {
                val owner = GroupRole.OWNER
                if (myRole != owner) {
                    isOwner = false
                }
                val admin = GroupRole.ADMIN
                if (isOwner) {
                    options.add(if (role == admin) MemberOption.MAKE_MEMBER else MemberOption.MAKE_ADMIN)
                    options.add(MemberOption.TRANSFER_OWNERSHIP)
                }
                if (!isFriend && !isRequested) {
                    options.add(MemberOption.ADD_FRIEND)
                }
                // An owner's row never gets REMOVE; an owner may remove anyone else, an admin only
                // plain members.
                if (role != owner && (isOwner || myRole == admin && role == GroupRole.MEMBER)) {
                    options.add(MemberOption.REMOVE)
                }
            }
            val memberOptions = RoundRectKt.build(options)
            val requested = requestedIds.contains(userId)
            val model = viewModel
            // The option callback is rebuilt when the view model or member instance changes, so it
            // always refers to the member currently shown in this slot.
            val callbackChanged = composer.changedInstance(model) or composer.changedInstance(member)
            var onOption = composer.rememberedValue()
            if (callbackChanged || onOption === Composer.Empty) {
                onOption = GroupScreenKtMembersPaneCallback(model, member, confirming, 0)
                composer.updateRememberedValue(onOption)
            }
            HomeChatKt.MemberRow(member, isSelf, avatar, memberOptions, requested, onOption as Function1<*, *>, composer, 0)
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
