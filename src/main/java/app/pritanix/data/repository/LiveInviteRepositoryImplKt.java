/*
 * Converts a live invite bootstrap DTO into the domain LiveInviteBootstrap by copying each field
 * positionally.
 */
package app.pritanix.data.repository;

import app.pritanix.data.remote.dto.LiveInviteBootstrapDto;
import app.pritanix.domain.live.LiveInviteBootstrap;

public abstract class LiveInviteRepositoryImplKt {

    /**
     * The constructor is positional, so this argument order must match the domain class. Swapping
     * two String arguments, such as room and conversation ids, still compiles, so the order has to
     * be checked by hand.
     */
    public static final LiveInviteBootstrap toDomain(LiveInviteBootstrapDto liveInviteBootstrapDto) {
        return new LiveInviteBootstrap(
                liveInviteBootstrapDto.getInviteId(),
                liveInviteBootstrapDto.getRoomId(),
                liveInviteBootstrapDto.getConversationId(),
                liveInviteBootstrapDto.getNoteId(),
                liveInviteBootstrapDto.getNegotiationId(),
                liveInviteBootstrapDto.getFromUserId(),
                liveInviteBootstrapDto.getFromDeviceId(),
                liveInviteBootstrapDto.getFromIdentityPublicKey(),
                liveInviteBootstrapDto.getSessionId(),
                liveInviteBootstrapDto.getOffer(),
                liveInviteBootstrapDto.getCandidates(),
                liveInviteBootstrapDto.getExpiresAt()
        );
    }
}
