/*
 * Declares the control-plane HTTP endpoints as Retrofit suspend functions, covering devices,
 * relationships, groups, notes and revisions, media, live sessions, admin tools and stickers.
 * Retrofit builds the implementation: braced path segments are filled from @Path arguments,
 * nullable @Query arguments are left off the URL when null, and @Body objects go through the
 * Retrofit instance's converter. Functions with no declared return type discard the response body.
 * Like the typed ones, they throw an HttpException on a non-2xx status. Only
 * advertiseRevisionFormat returns a Response, which leaves status handling to its caller.
 */
package app.pritanix.data.remote

import app.pritanix.data.remote.dto.AcceptInvitationResponseDto
import app.pritanix.data.remote.dto.AcceptLiveInviteRequestDto
import app.pritanix.data.remote.dto.AcceptTermsRequestDto
import app.pritanix.data.remote.dto.AddGroupMemberRequestDto
import app.pritanix.data.remote.dto.AdminAuditPageDto
import app.pritanix.data.remote.dto.AdminDashboardsDto
import app.pritanix.data.remote.dto.AdminSummaryDto
import app.pritanix.data.remote.dto.AdminUserPageDto
import app.pritanix.data.remote.dto.AnalyticsDaysDto
import app.pritanix.data.remote.dto.AnalyticsDaysResponseDto
import app.pritanix.data.remote.dto.AppendRevisionRequestDto
import app.pritanix.data.remote.dto.AuthorizeRevisionRequestDto
import app.pritanix.data.remote.dto.AuthorizeRevisionResponseDto
import app.pritanix.data.remote.dto.CancelLiveInviteRequestDto
import app.pritanix.data.remote.dto.ChangeRelationshipTypeRequestDto
import app.pritanix.data.remote.dto.ChangeRelationshipTypeResponseDto
import app.pritanix.data.remote.dto.CommentPageDto
import app.pritanix.data.remote.dto.ConversationListDto
import app.pritanix.data.remote.dto.CreateFriendRequestDto
import app.pritanix.data.remote.dto.CreateGroupInvitationRequestDto
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.remote.dto.CreateInvitationRequestDto
import app.pritanix.data.remote.dto.CreateInvitationResponseDto
import app.pritanix.data.remote.dto.CreateLiveInviteRequestDto
import app.pritanix.data.remote.dto.CreateLiveSessionRequestDto
import app.pritanix.data.remote.dto.CreateNoteRequestDto
import app.pritanix.data.remote.dto.CreatePartnerRequestDto
import app.pritanix.data.remote.dto.CreateUploadRequestDto
import app.pritanix.data.remote.dto.CreateUploadResponseDto
import app.pritanix.data.remote.dto.DeviceListDto
import app.pritanix.data.remote.dto.DirectConversationDto
import app.pritanix.data.remote.dto.DrawingVersionsDto
import app.pritanix.data.remote.dto.EarlyAdopterDto
import app.pritanix.data.remote.dto.EarlyAdopterRequestDto
import app.pritanix.data.remote.dto.EnrollmentRequestDto
import app.pritanix.data.remote.dto.EnrollmentResponseDto
import app.pritanix.data.remote.dto.EntitlementsDto
import app.pritanix.data.remote.dto.FriendRequestListDto
import app.pritanix.data.remote.dto.FriendRequestResponseDto
import app.pritanix.data.remote.dto.FriendshipResultDto
import app.pritanix.data.remote.dto.GrantArtistRequestDto
import app.pritanix.data.remote.dto.GroupDto
import app.pritanix.data.remote.dto.GroupInvitationDto
import app.pritanix.data.remote.dto.GroupInvitationListDto
import app.pritanix.data.remote.dto.GroupInvitationPreviewDto
import app.pritanix.data.remote.dto.GroupInvitationTokenRequestDto
import app.pritanix.data.remote.dto.GroupJoinResultDto
import app.pritanix.data.remote.dto.GroupMemberListDto
import app.pritanix.data.remote.dto.GroupRemovalListDto
import app.pritanix.data.remote.dto.HealthResponseDto
import app.pritanix.data.remote.dto.HoldDto
import app.pritanix.data.remote.dto.IceConfigurationDto
import app.pritanix.data.remote.dto.InvitationListDto
import app.pritanix.data.remote.dto.InvitationPreviewDto
import app.pritanix.data.remote.dto.InvitationTokenRequestDto
import app.pritanix.data.remote.dto.LatestReleaseDto
import app.pritanix.data.remote.dto.LiveInviteAcceptanceDto
import app.pritanix.data.remote.dto.LiveInviteAnswerDto
import app.pritanix.data.remote.dto.LiveInviteBootstrapDto
import app.pritanix.data.remote.dto.LiveInviteCancellationDto
import app.pritanix.data.remote.dto.LiveInviteCandidateBatchDto
import app.pritanix.data.remote.dto.LiveInviteCandidatesDto
import app.pritanix.data.remote.dto.LiveInviteDto
import app.pritanix.data.remote.dto.LiveInviteIceDto
import app.pritanix.data.remote.dto.LiveSessionDto
import app.pritanix.data.remote.dto.MediaDownloadDto
import app.pritanix.data.remote.dto.MediaObjectDto
import app.pritanix.data.remote.dto.NoteDto
import app.pritanix.data.remote.dto.NoteListDto
import app.pritanix.data.remote.dto.PartnerRequestListDto
import app.pritanix.data.remote.dto.PartnerRequestResponseDto
import app.pritanix.data.remote.dto.PostCommentsRequestDto
import app.pritanix.data.remote.dto.PostCommentsResponseDto
import app.pritanix.data.remote.dto.PostLiveInviteCandidatesRequestDto
import app.pritanix.data.remote.dto.PostSignalRequestDto
import app.pritanix.data.remote.dto.ProfileDto
import app.pritanix.data.remote.dto.RegisterMediaRequestDto
import app.pritanix.data.remote.dto.RelationshipListDto
import app.pritanix.data.remote.dto.RemoveRelationshipResponseDto
import app.pritanix.data.remote.dto.RevisionCompatibilityDto
import app.pritanix.data.remote.dto.RevisionDownloadDto
import app.pritanix.data.remote.dto.RevisionDto
import app.pritanix.data.remote.dto.RevisionListDto
import app.pritanix.data.remote.dto.SaveStickerRequestDto
import app.pritanix.data.remote.dto.SavedStickerDto
import app.pritanix.data.remote.dto.SessionSyncDto
import app.pritanix.data.remote.dto.SetAdminRequestDto
import app.pritanix.data.remote.dto.StickerLibraryPageDto
import app.pritanix.data.remote.dto.StreakRepairDto
import app.pritanix.data.remote.dto.TransferOwnershipRequestDto
import app.pritanix.data.remote.dto.UpdateDeviceNameRequestDto
import app.pritanix.data.remote.dto.UpdateDeviceNameResponseDto
import app.pritanix.data.remote.dto.UpdateFcmTokenRequestDto
import app.pritanix.data.remote.dto.UpdateGroupRequestDto
import app.pritanix.data.remote.dto.UpdateMemberRoleRequestDto
import app.pritanix.data.remote.dto.UpdateProfileRequestDto
import app.pritanix.data.remote.dto.UpdateProfileResponseDto
import app.pritanix.data.remote.dto.UserProfileDto

import kotlin.Unit

import kotlinx.serialization.json.JsonObject

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/// Typed Retrofit client for the control-plane API.
///
/// Paths are relative to the configured control-plane base URL. Every endpoint is a
/// `suspend` function.
interface ControlPlaneApi {

    // ---- Health & app metadata ----

    @GET("api/v1/health")
    suspend fun health(): HealthResponseDto

    /**
     * Takes no arguments and sends no body, so any caller can poll it; the release details arrive
     * as a LatestReleaseDto.
     */
    @GET("api/v1/app/latest")
    suspend fun latestRelease(): LatestReleaseDto

    // ---- Entitlements & devices ----

    /// Enrolls the installation; the `Authorization` header value is passed in explicitly.
    @POST("api/v1/accounts/firebase/devices")
    suspend fun enrollInstallation(
        @Header("Authorization") authorization: String,
        @Body request: EnrollmentRequestDto,
    ): EnrollmentResponseDto

    /**
     * Plain read of the current entitlements, parsed into the same EntitlementsDto type that
     * refreshEntitlements returns.
     */
    @GET("api/v1/me/entitlements")
    suspend fun entitlements(): EntitlementsDto

    /**
     * A POST with no body that answers with an EntitlementsDto, so a caller can handle its result
     * exactly like a plain entitlements read.
     */
    @POST("api/v1/me/entitlements/refresh")
    suspend fun refreshEntitlements(): EntitlementsDto

    /**
     * Lists devices in a single call; the signature has no cursor or query parameters.
     */
    @GET("api/v1/devices")
    suspend fun listDevices(): DeviceListDto

    /**
     * Typed variant of the devices/me PATCH: the body is parsed into UpdateDeviceNameResponseDto
     * and a non-2xx status throws instead of being returned.
     */
    @PATCH("api/v1/devices/me")
    suspend fun updateDeviceName(
        @Body request: UpdateDeviceNameRequestDto,
    ): UpdateDeviceNameResponseDto

    /// Same route as [updateDeviceName], but returns the raw `Response` so callers can
    /// inspect the HTTP status.
    @PATCH("api/v1/devices/me")
    suspend fun advertiseRevisionFormat(
        @Body request: UpdateDeviceNameRequestDto,
    ): Response<Unit>

    /**
     * Returns no body, so a caller learns of success only because the call did not throw.
     */
    @PUT("api/v1/devices/me/fcm-token")
    suspend fun updateFcmToken(@Body request: UpdateFcmTokenRequestDto)

    /**
     * Shares its route with updateFcmToken, but the body is a raw JsonObject whose fields are
     * whatever the caller builds, not the fields of UpdateFcmTokenRequestDto.
     */
    @PUT("api/v1/devices/me/fcm-token")
    suspend fun clearFcmToken(@Body request: JsonObject)

    // ---- Invitations & friend requests ----

    @POST("api/v1/invitations")
    suspend fun createInvitation(
        @Body request: CreateInvitationRequestDto,
    ): CreateInvitationResponseDto

    /**
     * The same CreateFriendRequestDto body is also sent by ensureDirectConversation and
     * deleteEmptyDirectConversation.
     */
    @POST("api/v1/friend-requests")
    suspend fun requestFriend(@Body request: CreateFriendRequestDto): FriendRequestResponseDto

    /**
     * Retrofit fills {requestId} from the annotation name, not from the Kotlin parameter name id;
     * only accepting returns a result body (FriendshipResultDto).
     */
    @POST("api/v1/friend-requests/{requestId}/accept")
    suspend fun acceptFriendRequest(@Path("requestId") id: String): FriendshipResultDto

    /**
     * Decline and cancel act on the same request id, but decline is a POST to a sub-path while
     * cancel deletes the request resource itself.
     */
    @POST("api/v1/friend-requests/{requestId}/decline")
    suspend fun declineFriendRequest(@Path("requestId") id: String)

    /**
     * A DELETE with no body; an unknown id surfaces only as a thrown HTTP error.
     */
    @DELETE("api/v1/friend-requests/{requestId}")
    suspend fun cancelFriendRequest(@Path("requestId") id: String)

    /**
     * Lists friend requests in one response, with no paging parameters.
     */
    @GET("api/v1/friend-requests")
    suspend fun friendRequests(): FriendRequestListDto

    // ---- Invitations & account ----

    @POST("api/v1/invitations/resolve")
    suspend fun resolveInvitation(@Body request: InvitationTokenRequestDto): InvitationPreviewDto

    /**
     * Sends the same InvitationTokenRequestDto as resolveInvitation; resolving yields a preview,
     * while this call yields an AcceptInvitationResponseDto.
     */
    @POST("api/v1/invitations/accept")
    suspend fun acceptInvitation(
        @Body request: InvitationTokenRequestDto,
    ): AcceptInvitationResponseDto

    /**
     * Lists invitations with no paging parameters; each entry's id is what revokeInvitation takes.
     */
    @GET("api/v1/invitations")
    suspend fun listInvitations(): InvitationListDto

    /**
     * Revokes by id in the path; there is no response body to inspect.
     */
    @DELETE("api/v1/invitations/{id}")
    suspend fun revokeInvitation(@Path("id") id: String)

    /**
     * GET and PATCH share api/v1/me, and DELETE on the same path removes the account, so the HTTP
     * method alone separates them.
     */
    @GET("api/v1/me")
    suspend fun profile(): ProfileDto

    /**
     * The PATCH answer is parsed into UpdateProfileResponseDto, not ProfileDto.
     */
    @PATCH("api/v1/me")
    suspend fun updateProfile(@Body request: UpdateProfileRequestDto): UpdateProfileResponseDto

    /**
     * Posts the acceptance body and discards any response body.
     */
    @POST("api/v1/me/terms")
    suspend fun acceptTerms(@Body request: AcceptTermsRequestDto)

    /**
     * No body and no arguments; success is known only by the absence of an exception.
     */
    @DELETE("api/v1/me")
    suspend fun deleteAccount()

    /**
     * The language may be null, in which case the query parameter is omitted and the URL is just
     * api/v1/drawing/versions.
     */
    @GET("api/v1/drawing/versions")
    suspend fun drawingVersions(@Query("language") language: String?): DrawingVersionsDto

    /**
     * The language is non-null and always sent, and the result is an unconverted OkHttp
     * ResponseBody that the caller has to read and close.
     */
    @GET("api/v1/drawing/ideas")
    suspend fun drawingIdeas(@Query("language") language: String): ResponseBody

    // ---- Conversations, relationships & membership ----

    @POST("api/v1/conversations/direct")
    suspend fun ensureDirectConversation(
        @Body request: CreateFriendRequestDto,
    ): DirectConversationDto

    @HTTP(method = "DELETE", path = "api/v1/conversations/direct", hasBody = true)
    suspend fun deleteEmptyDirectConversation(
        @Body request: CreateFriendRequestDto,
    )

    /**
     * Partner requests mirror the friend-request routes, but both proposing and accepting answer
     * with a PartnerRequestResponseDto.
     */
    @POST("api/v1/partner-requests")
    suspend fun proposePartner(
        @Body request: CreatePartnerRequestDto,
    ): PartnerRequestResponseDto

    /**
     * Retrofit fills {requestId} from the annotation name; the response type is the same one that
     * proposePartner returns.
     */
    @POST("api/v1/partner-requests/{requestId}/accept")
    suspend fun acceptPartnerRequest(@Path("requestId") id: String): PartnerRequestResponseDto

    /**
     * Like declineFriendRequest, this is a POST to a sub-path with no response body.
     */
    @POST("api/v1/partner-requests/{requestId}/decline")
    suspend fun declinePartnerRequest(@Path("requestId") id: String)

    /**
     * Deletes the request resource itself, unlike the decline route.
     */
    @DELETE("api/v1/partner-requests/{requestId}")
    suspend fun cancelPartnerRequest(@Path("requestId") id: String)

    /**
     * Lists partner requests with no paging parameters.
     */
    @GET("api/v1/partner-requests")
    suspend fun partnerRequests(): PartnerRequestListDto

    /**
     * Relationships are addressed by the other user's id, as the {userId} segments in the two
     * routes below show.
     */
    @GET("api/v1/relationships")
    suspend fun listRelationships(): RelationshipListDto

    /**
     * PATCH on the relationship resource with a body describing the change; the result comes back
     * as a ChangeRelationshipTypeResponseDto.
     */
    @PATCH("api/v1/relationships/{userId}")
    suspend fun changeRelationshipType(
        @Path("userId") id: String,
        @Body request: ChangeRelationshipTypeRequestDto,
    ): ChangeRelationshipTypeResponseDto

    /**
     * DELETE on the same path as changeRelationshipType, but unlike most deletes here it returns a
     * parsed response body.
     */
    @DELETE("api/v1/relationships/{userId}")
    suspend fun removeRelationship(
        @Path("userId") id: String,
    ): RemoveRelationshipResponseDto

    /**
     * Lists conversations in one response, with no paging parameters.
     */
    @GET("api/v1/conversations")
    suspend fun listConversations(): ConversationListDto

    /**
     * Fetches a single conversation and parses it as a GroupDto.
     */
    @GET("api/v1/conversations/{conversationId}")
    suspend fun group(@Path("conversationId") id: String): GroupDto

    /**
     * Creating, renaming and transferring ownership all return the updated GroupDto, so a caller
     * can use the result without another fetch.
     */
    @POST("api/v1/conversations")
    suspend fun createGroup(@Body request: CreateGroupRequestDto): GroupDto

    /**
     * The conversation id goes in the path and the new values in the body.
     */
    @PATCH("api/v1/conversations/{conversationId}")
    suspend fun renameGroup(
        @Path("conversationId") id: String,
        @Body request: UpdateGroupRequestDto,
    ): GroupDto

    /**
     * Ownership transfer is a POST to an ownership sub-path, with the target carried in the body.
     */
    @POST("api/v1/conversations/{conversationId}/ownership")
    suspend fun transferGroupOwnership(
        @Path("conversationId") id: String,
        @Body request: TransferOwnershipRequestDto,
    ): GroupDto

    /**
     * Returns no body, so an updated member list has to be read through groupMembers.
     */
    @POST("api/v1/conversations/{conversationId}/members")
    suspend fun addGroupMember(
        @Path("conversationId") id: String,
        @Body request: AddGroupMemberRequestDto,
    )

    /**
     * Reads the member list of one conversation.
     */
    @GET("api/v1/conversations/{conversationId}/members")
    suspend fun groupMembers(@Path("conversationId") id: String): GroupMemberListDto

    /**
     * Needs both ids in the path; the new role travels in the body.
     */
    @PATCH("api/v1/conversations/{conversationId}/members/{userId}")
    suspend fun updateGroupMemberRole(
        @Path("conversationId") id: String,
        @Path("userId") userId: String,
        @Body request: UpdateMemberRoleRequestDto,
    )

    /**
     * A POST with no body; both ids come from the path alone.
     */
    @POST("api/v1/conversations/{conversationId}/members/{userId}/rejoin")
    suspend fun allowGroupRejoin(
        @Path("conversationId") id: String,
        @Path("userId") userId: String,
    )

    /**
     * Calling this with userId "me" produces the same URL as leaveGroup, for example
     * api/v1/conversations/c1/members/me.
     */
    @DELETE("api/v1/conversations/{conversationId}/members/{userId}")
    suspend fun removeGroupMember(
        @Path("conversationId") id: String,
        @Path("userId") userId: String,
    )

    /**
     * The literal "me" segment replaces a user id under members/.
     */
    @DELETE("api/v1/conversations/{conversationId}/members/me")
    suspend fun leaveGroup(@Path("conversationId") id: String)

    /**
     * Differs from leaveGroup's route: it ends in conversations/{id}/me rather than members/me.
     */
    @DELETE("api/v1/conversations/{conversationId}/me")
    suspend fun hideConversation(@Path("conversationId") id: String)

    /**
     * Reads the removal records of one conversation.
     */
    @GET("api/v1/conversations/{conversationId}/removals")
    suspend fun groupRemovals(@Path("conversationId") id: String): GroupRemovalListDto

    /**
     * Group link calls share the conversation's invitations path; revokeGroupLink adds the
     * invitation id to it.
     */
    @GET("api/v1/conversations/{conversationId}/invitations")
    suspend fun groupLinks(@Path("conversationId") id: String): GroupInvitationListDto

    /**
     * Returns the created GroupInvitationDto.
     */
    @POST("api/v1/conversations/{conversationId}/invitations")
    suspend fun createGroupLink(
        @Path("conversationId") id: String,
        @Body request: CreateGroupInvitationRequestDto,
    ): GroupInvitationDto

    /**
     * Both ids are path segments, and there is no response body.
     */
    @DELETE("api/v1/conversations/{conversationId}/invitations/{invitationId}")
    suspend fun revokeGroupLink(
        @Path("conversationId") id: String,
        @Path("invitationId") invitationId: String,
    )

    /**
     * The token travels in a POST body rather than in the URL.
     */
    @POST("api/v1/group-invitations/resolve")
    suspend fun resolveGroupInvitation(
        @Body request: GroupInvitationTokenRequestDto,
    ): GroupInvitationPreviewDto

    /**
     * Posts the same token type as resolveGroupInvitation but returns a GroupJoinResultDto.
     */
    @POST("api/v1/group-invitations/accept")
    suspend fun acceptGroupInvitation(
        @Body request: GroupInvitationTokenRequestDto,
    ): GroupJoinResultDto

    /**
     * Returns a MediaDownloadDto, the same type that mediaDownload returns.
     */
    @POST("api/v1/group-invitations/avatar")
    suspend fun groupInvitationAvatar(
        @Body request: GroupInvitationTokenRequestDto,
    ): MediaDownloadDto

    /**
     * A POST with no body; the outcome comes back as a StreakRepairDto.
     */
    @POST("api/v1/conversations/{conversationId}/streak/repair")
    suspend fun repairStreak(@Path("conversationId") id: String): StreakRepairDto

    // ---- Notes, comments & revisions ----

    @POST("api/v1/conversations/{conversationId}/notes")
    suspend fun createNote(
        @Path("conversationId") conversationId: String,
        @Body request: CreateNoteRequestDto,
    ): NoteDto

    /**
     * Notes are created and listed under a conversation, but read and deleted by noteId alone.
     */
    @GET("api/v1/conversations/{conversationId}/notes")
    suspend fun notes(@Path("conversationId") conversationId: String): NoteListDto

    /**
     * Fetches a single note by id.
     */
    @GET("api/v1/notes/{noteId}")
    suspend fun note(@Path("noteId") id: String): NoteDto

    /**
     * deleteNote and deleteNoteForMe differ only by the for-me suffix on the same note path.
     */
    @DELETE("api/v1/notes/{noteId}")
    suspend fun deleteNote(@Path("noteId") id: String)

    /**
     * Returns no body, like deleteNote.
     */
    @DELETE("api/v1/notes/{noteId}/for-me")
    suspend fun deleteNoteForMe(@Path("noteId") id: String)

    /**
     * POST creates the hold and returns a HoldDto; releaseLiveNote sends DELETE to the same path.
     */
    @POST("api/v1/notes/{noteId}/hold")
    suspend fun holdLiveNote(@Path("noteId") id: String): HoldDto

    /**
     * The query flags are nullable strings left off when null, so releaseLiveNote("n1", "true",
     * null) sends DELETE api/v1/notes/n1/hold?posting=true.
     */
    @DELETE("api/v1/notes/{noteId}/hold")
    suspend fun releaseLiveNote(
        @Path("noteId") id: String,
        @Query("posting") posting: String?,
        @Query("discard") discard: String?,
    )

    /**
     * before and limit are optional, so comments("c1", "n1", null, 50) requests
     * …/comments?limit=50.
     */
    @GET("api/v1/conversations/{conversationId}/notes/{noteId}/comments")
    suspend fun comments(
        @Path("conversationId") conversationId: String,
        @Path("noteId") noteId: String,
        @Query("before") before: Long?,
        @Query("limit") limit: Int?,
    ): CommentPageDto

    /**
     * Posts comments to the same path that comments reads from and returns a
     * PostCommentsResponseDto.
     */
    @POST("api/v1/conversations/{conversationId}/notes/{noteId}/comments")
    suspend fun postComments(
        @Path("conversationId") conversationId: String,
        @Path("noteId") noteId: String,
        @Body request: PostCommentsRequestDto,
    ): PostCommentsResponseDto

    /**
     * Takes only the conversation id and returns a RevisionCompatibilityDto.
     */
    @GET("api/v1/conversations/{conversationId}/revision-compatibility")
    suspend fun revisionCompatibility(
        @Path("conversationId") conversationId: String,
    ): RevisionCompatibilityDto

    /**
     * Appends a revision under the note and returns the resulting RevisionDto.
     */
    @POST("api/v1/notes/{noteId}/revisions")
    suspend fun appendRevision(
        @Path("noteId") noteId: String,
        @Body request: AppendRevisionRequestDto,
    ): RevisionDto

    /**
     * Targets the revisions/uploads sub-path and returns an AuthorizeRevisionResponseDto.
     */
    @POST("api/v1/notes/{noteId}/revisions/uploads")
    suspend fun authorizeRevision(
        @Path("noteId") noteId: String,
        @Body request: AuthorizeRevisionRequestDto,
    ): AuthorizeRevisionResponseDto

    /**
     * Lists a note's revisions with no paging parameters.
     */
    @GET("api/v1/notes/{noteId}/revisions")
    suspend fun revisions(@Path("noteId") noteId: String): RevisionListDto

    /**
     * Needs both ids; the result is a RevisionDownloadDto, not the content itself.
     */
    @GET("api/v1/notes/{noteId}/revisions/{revisionId}/download")
    suspend fun revisionDownload(
        @Path("noteId") noteId: String,
        @Path("revisionId") revisionId: String,
    ): RevisionDownloadDto

    /**
     * Deletes one revision addressed by both ids, with no response body.
     */
    @DELETE("api/v1/notes/{noteId}/revisions/{revisionId}")
    suspend fun removeRevision(
        @Path("noteId") noteId: String,
        @Path("revisionId") revisionId: String,
    )

    // ---- Media & live sessions ----

    @POST("api/v1/media/uploads")
    suspend fun authorizeUpload(
        @Body request: CreateUploadRequestDto,
    ): CreateUploadResponseDto

    /**
     * Returns the registered object as a MediaObjectDto.
     */
    @POST("api/v1/media")
    suspend fun registerMedia(@Body request: RegisterMediaRequestDto): MediaObjectDto

    /**
     * Looks media up by id and returns a MediaDownloadDto.
     */
    @GET("api/v1/media/{mediaId}/download")
    suspend fun mediaDownload(@Path("mediaId") id: String): MediaDownloadDto

    /**
     * Posts a candidate batch for one invite and returns a LiveInviteCandidateBatchDto.
     */
    @POST("api/v1/live-invites/{inviteId}/candidates")
    suspend fun postLiveInviteCandidates(
        @Path("inviteId") id: String,
        @Body request: PostLiveInviteCandidatesRequestDto,
    ): LiveInviteCandidateBatchDto

    /**
     * after is a non-null Int that is always sent, so the first poll has to pass an explicit value
     * such as 0.
     */
    @GET("api/v1/live-invites/{inviteId}/candidates")
    suspend fun liveInviteCandidates(
        @Path("inviteId") id: String,
        @Query("after") after: Int,
    ): LiveInviteCandidatesDto

    /**
     * Bootstrap and answer are plain reads keyed by the invite id.
     */
    @GET("api/v1/live-invites/{inviteId}/bootstrap")
    suspend fun liveInviteBootstrap(@Path("inviteId") id: String): LiveInviteBootstrapDto

    /**
     * Reads the answer for one invite.
     */
    @GET("api/v1/live-invites/{inviteId}/answer")
    suspend fun liveInviteAnswer(@Path("inviteId") id: String): LiveInviteAnswerDto

    /**
     * POST rather than GET, with no body; the ICE data comes back as a LiveInviteIceDto.
     */
    @POST("api/v1/live-invites/{inviteId}/ice")
    suspend fun liveInviteIce(@Path("inviteId") id: String): LiveInviteIceDto

    /**
     * Opening a session is scoped to a conversation, while the later session calls use the session
     * id alone.
     */
    @POST("api/v1/conversations/{conversationId}/live-sessions")
    suspend fun openLiveSession(
        @Path("conversationId") id: String,
        @Body request: CreateLiveSessionRequestDto,
    ): LiveSessionDto

    /**
     * Reads the session state as a LiveSessionDto.
     */
    @GET("api/v1/live-sessions/{sessionId}")
    suspend fun liveSession(@Path("sessionId") id: String): LiveSessionDto

    /**
     * Joining is a POST to the members sub-path and returns the same LiveSessionDto as
     * liveSession.
     */
    @POST("api/v1/live-sessions/{sessionId}/members")
    suspend fun joinLiveSession(@Path("sessionId") id: String): LiveSessionDto

    /**
     * Unlike the Int cursor of liveInviteCandidates, after here is a Long, and it is always sent.
     */
    @GET("api/v1/live-sessions/{sessionId}/sync")
    suspend fun liveSessionSync(
        @Path("sessionId") id: String,
        @Query("after") after: Long,
    ): SessionSyncDto

    /**
     * Posts one signal body and keeps no response body.
     */
    @POST("api/v1/live-sessions/{sessionId}/signals")
    suspend fun postSignal(
        @Path("sessionId") id: String,
        @Body request: PostSignalRequestDto,
    )

    /**
     * Uses POST with no body, like liveInviteIce.
     */
    @POST("api/v1/live-sessions/{sessionId}/ice")
    suspend fun iceConfiguration(@Path("sessionId") id: String): IceConfigurationDto

    /**
     * Accept and cancel both POST a body to the invite's sub-paths and return their own result
     * types.
     */
    @POST("api/v1/live-invites/{inviteId}/accept")
    suspend fun acceptLiveInvite(
        @Path("inviteId") id: String,
        @Body request: AcceptLiveInviteRequestDto,
    ): LiveInviteAcceptanceDto

    /**
     * Returns a LiveInviteCancellationDto.
     */
    @POST("api/v1/live-invites/{inviteId}/cancel")
    suspend fun cancelLiveInvite(
        @Path("inviteId") id: String,
        @Body request: CancelLiveInviteRequestDto,
    ): LiveInviteCancellationDto

    /**
     * Creates an invite under the conversation and returns the resulting LiveInviteDto.
     */
    @POST("api/v1/conversations/{conversationId}/live-invites")
    suspend fun createLiveInvite(
        @Path("conversationId") id: String,
        @Body request: CreateLiveInviteRequestDto,
    ): LiveInviteDto

    // ---- Admin, profiles & analytics ----

    @PUT("api/v1/admin/users/{userId}/role")
    suspend fun setAdmin(
        @Path("userId") id: String,
        @Body request: SetAdminRequestDto,
    )

    /**
     * Granting uses PUT and revoking uses DELETE on the same grant path.
     */
    @PUT("api/v1/admin/users/{userId}/grant")
    suspend fun grantArtist(
        @Path("userId") id: String,
        @Body request: GrantArtistRequestDto,
    )

    /**
     * Revokes the grant with no body and no response body.
     */
    @DELETE("api/v1/admin/users/{userId}/grant")
    suspend fun revokeArtist(@Path("userId") id: String)

    /**
     * The path carries no user id, so any target has to be named in the request body.
     */
    @PUT("api/v1/admin/early-adopter")
    suspend fun setEarlyAdopter(@Body request: EarlyAdopterRequestDto): EarlyAdopterDto

    /**
     * Fetches another user's profile by id as a UserProfileDto.
     */
    @GET("api/v1/users/{userId}/profile")
    suspend fun userProfile(@Path("userId") id: String): UserProfileDto

    /**
     * Sends a batch of days and returns an AnalyticsDaysResponseDto.
     */
    @POST("api/v1/analytics/days")
    suspend fun sendAnalyticsDays(@Body request: AnalyticsDaysDto): AnalyticsDaysResponseDto

    /**
     * A DELETE with no arguments and no response body.
     */
    @DELETE("api/v1/analytics")
    suspend fun deleteAnalytics()

    // ---- Admin dashboard ----

    @GET("api/v1/admin/summary")
    suspend fun adminSummary(): AdminSummaryDto

    /**
     * days is always sent, while a null platform is omitted from the URL.
     */
    @GET("api/v1/admin/analytics")
    suspend fun adminAnalytics(
        @Query("days") days: Int,
        @Query("platform") platform: String?,
    ): AdminDashboardsDto

    /**
     * Both query and cursor are optional; a call with both null sends just api/v1/admin/users.
     */
    @GET("api/v1/admin/users")
    suspend fun adminUsers(
        @Query("query") query: String?,
        @Query("cursor") cursor: String?,
    ): AdminUserPageDto

    /**
     * A null cursor omits the parameter from the request.
     */
    @GET("api/v1/admin/audit")
    suspend fun adminAudit(@Query("cursor") cursor: String?): AdminAuditPageDto

    // ---- Sticker library ----

    @GET("api/v1/me/stickers")
    suspend fun stickerLibrary(@Query("cursor") cursor: String?): StickerLibraryPageDto

    /**
     * PUT with the sticker id in the path and the details in the body; returns a SavedStickerDto.
     */
    @PUT("api/v1/me/stickers/{id}")
    suspend fun saveSticker(
        @Path("id") id: String,
        @Body request: SaveStickerRequestDto,
    ): SavedStickerDto

    /**
     * Deletes on the same path that saveSticker writes to.
     */
    @DELETE("api/v1/me/stickers/{id}")
    suspend fun deleteSavedSticker(@Path("id") id: String)
}
