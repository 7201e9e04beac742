/*
 * Maps a group DTO from the server into the domain GroupDetail. It parses the caller's role
 * leniently and builds a free-size notice only when the group is flagged as over the free size.
 */
package app.pritanix.data.repository;

import app.pritanix.data.remote.dto.GroupDto;
import app.pritanix.domain.conversation.GroupRole;
import app.pritanix.domain.group.FreeSizeNotice;
import app.pritanix.domain.group.GroupDetail;

public abstract class GroupRepositoryImplKt {

    /**
     * Any failure, including a null or unrecognized role string, falls back to MEMBER instead of
     * propagating.
     */
    public static final GroupRole parseGroupRole(String str) {
        try {
            return GroupRole.valueOf(str);
        } catch (Throwable unused) {
            return GroupRole.MEMBER;
        }
    }

    public static final GroupDetail toDomain(GroupDto groupDto) {
        String conversationId = groupDto.getConversationId();
        String name = groupDto.getName();
        String ownerUserId = groupDto.getOwnerUserId();
        int membershipVersion = groupDto.getMembershipVersion();
        int memberCount = groupDto.getMemberCount();
        GroupRole groupRolParseGroupRole = parseGroupRole(groupDto.getMyRole());
        Number free = groupDto.getPostingPausesAt();
        FreeSizeNotice freeSizeNotice = null;
        // The notice needs both a postingPausesAt value and overFreeSize true. For example,
        // pausesAt 5000 with overFreeSize false gives a null notice, while with true it gives
        // FreeSizeNotice(5000, postingPaused).
        Number forFreeSize = (free == null || !groupDto.getOverFreeSize()) ? null : free;
        if (forFreeSize != null) {
            freeSizeNotice = new FreeSizeNotice(forFreeSize.longValue(), groupDto.getPostingPaused());
        }
        return new GroupDetail(
                conversationId,
                name,
                ownerUserId,
                membershipVersion,
                memberCount,
                groupRolParseGroupRole,
                freeSizeNotice);
    }
}
