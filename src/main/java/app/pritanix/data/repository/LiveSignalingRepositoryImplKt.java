/*
 * Converts a live session DTO into the domain LiveSession. It copies the scalar fields and maps
 * each member DTO into a LiveMember, keeping the members' order.
 */
package app.pritanix.data.repository;

import app.pritanix.data.remote.dto.LiveMemberDto;
import app.pritanix.data.remote.dto.LiveSessionDto;
import app.pritanix.domain.live.LiveMember;
import app.pritanix.domain.live.LiveSession;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt__IterablesKt;

public abstract class LiveSignalingRepositoryImplKt {

    public static final LiveSession toDomain(LiveSessionDto liveSessionDto) {
        String sessionId = liveSessionDto.getSessionId();
        String conversationId = liveSessionDto.getConversationId();
        String noteId = liveSessionDto.getNoteId();
        String roomId = liveSessionDto.getRoomId();
        String initiatorDeviceId = liveSessionDto.getInitiatorDeviceId();
        long createdAt = liveSessionDto.getCreatedAt();
        long expiresAt = liveSessionDto.getExpiresAt();
        long serverTimeMillis = liveSessionDto.getServerTimeMillis();
        Iterable<LiveMemberDto> members = (Iterable) liveSessionDto.getMembers();
        // collectionSizeOrDefault presizes the list to the members' size when they form a
        // Collection and to 10 otherwise; three members give an ArrayList of capacity 3.
        ArrayList arrayList = new ArrayList(CollectionsKt__IterablesKt.collectionSizeOrDefault(members, 10));
        for (LiveMemberDto liveMemberDto : members) {
            // Only the user id, device id and identity public key are carried over for each
            // member.
            arrayList.add(new LiveMember(liveMemberDto.getUserId(), liveMemberDto.getDeviceId(), liveMemberDto.getIdentityPublicKey()));
        }
        return new LiveSession(
                sessionId, conversationId, noteId, roomId, initiatorDeviceId, createdAt, expiresAt,
                serverTimeMillis, arrayList);
    }
}
