package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

// MARK: - 共通 Envelope

/**
 * Envelope の `payload` oneof を平坦化したフラットな wire 表現。
 *
 * ペイロードのフィールドはすべて nullable で、デコード時に現れたペイロード種別だけが埋まる。
 */
@Serializable
internal data class EnvelopeDto(
    @ProtoNumber(1) val protocolVersion: Int = 0,
    @ProtoNumber(2) val sessionId: String = "",
    @ProtoNumber(3) val noteId: String = "",
    @ProtoNumber(4) val senderUserId: String = "",
    @ProtoNumber(5) val senderDeviceId: String = "",
    @ProtoNumber(6) val messageId: String = "",
    @ProtoNumber(7) val sequence: Long = 0L,
    @ProtoNumber(8) val roomId: String = "",
    // payload oneof
    @ProtoNumber(10) val hello: SessionHelloDto? = null,
    @ProtoNumber(11) val authChallenge: AuthChallengeDto? = null,
    @ProtoNumber(12) val authResponse: AuthResponseDto? = null,
    @ProtoNumber(20) val strokeBegin: StrokeBeginDto? = null,
    @ProtoNumber(21) val strokePoints: StrokePointsDto? = null,
    @ProtoNumber(22) val strokeEnd: StrokeEndDto? = null,
    @ProtoNumber(23) val strokeCancel: StrokeCancelDto? = null,
    @ProtoNumber(24) val stickerPlace: StickerPlaceDto? = null,
    @ProtoNumber(25) val stickerWithdraw: StickerWithdrawDto? = null,
    @ProtoNumber(26) val stickerImageChunk: StickerImageChunkDto? = null,
    @ProtoNumber(30) val sessionLeave: SessionLeaveDto? = null,
    @ProtoNumber(40) val heartbeatPing: HeartbeatPingDto? = null,
    @ProtoNumber(41) val heartbeatPong: HeartbeatPongDto? = null,
    @ProtoNumber(42) val linkProbe: LinkProbeDto? = null,
    @ProtoNumber(50) val roomInvite: RoomInviteDto? = null,
    @ProtoNumber(51) val roomJoin: RoomJoinDto? = null,
    @ProtoNumber(52) val roomLeave: RoomLeaveDto? = null,
    @ProtoNumber(53) val roomClosed: RoomClosedDto? = null,
    @ProtoNumber(54) val roomCommitted: RoomCommittedDto? = null,
    @ProtoNumber(55) val fillBegin: FillBeginDto? = null,
    @ProtoNumber(56) val fillChunk: FillChunkDto? = null,
    @ProtoNumber(57) val fillWithdraw: FillWithdrawDto? = null,
    @ProtoNumber(58) val styleEdit: StyleEditDto? = null,
    @ProtoNumber(59) val styleWithdraw: StyleWithdrawDto? = null,
    @ProtoNumber(60) val liveComment: LiveCommentDto? = null,
    @ProtoNumber(61) val ideaRoll: IdeaRollDto? = null,
)
