/*
 * Fronts group operations for the rest of the app. Each public method runs its work inside
 * appResultOf on io. It either calls api directly or builds a one-shot operation class that
 * reaches back into this instance for api, groupCache and removal. Calls that return a GroupDetail
 * from the server pass it through store, which upserts it into groupCache as accessible, and
 * members replaces the cached roster. The cached methods read groupCache only and never contact
 * the server.
 */
package app.pritanix.data.repository

import app.pritanix.data.local.dao.ConversationCacheDao
import app.pritanix.data.local.dao.GroupCacheDao
import app.pritanix.data.local.entity.CachedGroupDetailEntity
import app.pritanix.data.local.entity.CachedGroupMemberEntity
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.GroupDto
import app.pritanix.data.remote.dto.UpdateMemberRoleRequestDto
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.group.FreeSizeNotice
import app.pritanix.domain.group.GroupDetail
import app.pritanix.domain.group.GroupInvitationSummary
import app.pritanix.domain.group.GroupLink
import app.pritanix.domain.group.GroupMember
import app.pritanix.domain.group.GroupRemoval
import app.pritanix.domain.conversation.GroupRole
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Holds the shared dependencies that each per-operation class reaches through its dependencies
 * field, and runs those operations: every call switches to [io] and reports errors as
 * [AppResult.Failure] (cancellation still propagates).
 */
@Singleton
class GroupRepositoryImpl @Inject constructor(
    val api: ControlPlaneApi,
    val groupCache: GroupCacheDao,
    conversationCache: ConversationCacheDao,
    val removal: LocalConversationRemoval,
    @Named("io") val io: CoroutineDispatcher,
) {
    /**
     * The new group is cached through store before the result is returned, and a cache failure
     * still yields Success.
     */
    suspend fun createGroup(name: String): AppResult<GroupDetail> =
        appResultOf(io) { CreateGroup(this, name).create().also { store(it) } }

    /** The group as the server has it; the cached copy is replaced. */
    suspend fun load(conversationId: String): AppResult<GroupDetail> =
        appResultOf(io) { api.group(conversationId).toDomain().also { store(it) } }

    /**
     * Same as load, so it always goes to the server and refreshes the cache rather than reading
     * it.
     */
    suspend fun detail(conversationId: String): AppResult<GroupDetail> = load(conversationId)

    /** The roster as the server has it, in its order; the cached roster is replaced. */
    suspend fun members(conversationId: String): AppResult<List<GroupMember>> = appResultOf(io) {
        // Unknown or missing roles are mapped to MEMBER here, so the cache stores MEMBER for them
        // as well.
        val roster = api.groupMembers(conversationId).members.map {
            GroupMember(it.userId, it.displayName, parseGroupRole(it.role), it.joinedAt)
        }
        // The roster is cached before being returned. Unlike store, a failure here fails the whole
        // call even though the server fetch succeeded.
        groupCache.replaceMembers(
            conversationId,
            roster.map { CachedGroupMemberEntity(conversationId, it.userId, it.displayName, it.role.name, it.joinedAt) },
        )
        roster
    }

    /** The cached detail, or null when none is cached. */
    suspend fun cachedDetail(conversationId: String): AppResult<GroupDetail?> = appResultOf(io) {
        // Unlike CachedDetailLoader, this returns rows whatever their accessible flag, and the
        // notice is always null.
        groupCache.detail(conversationId)?.let {
            GroupDetail(it.conversationId, it.name, it.ownerUserId, it.membershipVersion, it.memberCount, parseGroupRole(it.myRole), null)
        }
    }

    suspend fun cachedMembers(conversationId: String): AppResult<List<GroupMember>> = appResultOf(io) {
        // Roles were cached by enum name, so parseGroupRole maps them back, and an unreadable
        // stored role falls back to MEMBER.
        groupCache.members(conversationId).map { GroupMember(it.userId, it.displayName, parseGroupRole(it.role), it.joinedAt) }
    }

    /**
     * Calls clearGroup only; LeaveGroup also calls clearMembers.
     */
    suspend fun clearCached(conversationId: String): AppResult<Unit> =
        appResultOf(io) { groupCache.clearGroup(conversationId) }

    suspend fun rename(conversationId: String, name: String): AppResult<GroupDetail> =
        appResultOf(io) { RenameGroup(this, conversationId, name).rename().also { store(it) } }

    /**
     * Reuses the rename endpoint with only the avatar media id set.
     */
    suspend fun setPicture(conversationId: String, avatarMediaId: String): AppResult<GroupDetail> =
        appResultOf(io) { RenameGroupAlt(this, conversationId, avatarMediaId).rename().also { store(it) } }

    /**
     * The detail the server returns after the transfer replaces the cached one.
     */
    suspend fun transferOwnership(conversationId: String, userId: String): AppResult<GroupDetail> =
        appResultOf(io) { TransferGroupOwnership(this, conversationId, userId).transfer().also { store(it) } }

    /**
     * Neither add nor remove touches the cache, so cachedMembers stays stale until members runs
     * again.
     */
    suspend fun addMember(conversationId: String, userId: String): AppResult<Unit> =
        appResultOf(io) { AddGroupMember(this, conversationId, userId).add() }

    suspend fun removeMember(conversationId: String, userId: String): AppResult<Unit> =
        appResultOf(io) { RemoveGroupMember(this, conversationId, userId).remove() }

    /**
     * Sends the enum name as the role. The cached roster keeps the old role until members runs
     * again.
     */
    suspend fun setRole(conversationId: String, userId: String, role: GroupRole): AppResult<Unit> =
        appResultOf(io) { api.updateGroupMemberRole(conversationId, userId, UpdateMemberRoleRequestDto(role.name)) }

    suspend fun links(conversationId: String): AppResult<List<GroupInvitationSummary>> =
        appResultOf(io) { FetchGroupInvitations(this, conversationId).fetch() }

    suspend fun createLink(conversationId: String): AppResult<GroupLink> =
        appResultOf(io) { CreateGroupLink(this, conversationId).create() }

    suspend fun revokeLink(conversationId: String, invitationId: String): AppResult<Unit> =
        appResultOf(io) { RevokeGroupLink(this, conversationId, invitationId).revoke() }

    suspend fun allowRejoin(conversationId: String, userId: String): AppResult<Unit> =
        appResultOf(io) { AllowGroupRejoin(this, conversationId, userId).allow() }

    suspend fun removals(conversationId: String): AppResult<List<GroupRemoval>> =
        appResultOf(io) { FetchGroupRemovals(this, conversationId).fetch() }

    /**
     * Local cleanup in LeaveGroup happens only after the server call succeeds.
     */
    suspend fun leave(conversationId: String): AppResult<Unit> =
        appResultOf(io) { LeaveGroup(this, conversationId).leave() }

    /** Best effort: a cache failure never fails the operation that fetched [detail]. */
    private suspend fun store(detail: GroupDetail) = withContext(io) {
        // runCatching swallows the DAO error. The row is marked accessible and stamped with the
        // current wall-clock time.
        runCatching {
            groupCache.upsertDetail(
                CachedGroupDetailEntity(
                    detail.conversationId, detail.name, detail.ownerUserId, detail.membershipVersion,
                    detail.memberCount, detail.myRole.name, true, System.currentTimeMillis(),
                ),
            )
        }
    }
}

/**
 * Maps a role name to GroupRole by exact constant name. A null makes the !! throw, which is
 * caught, so null and unrecognised names both give MEMBER.
 */
fun parseGroupRole(role: String?): GroupRole =
    runCatching { GroupRole.valueOf(role!!) }.getOrDefault(GroupRole.MEMBER)

/**
 * A notice is built only when the server sends a pause time and also reports the group as over
 * the free size.
 */
fun GroupDto.toDomain(): GroupDetail = GroupDetail(
    conversationId,
    name,
    ownerUserId,
    membershipVersion,
    memberCount,
    parseGroupRole(myRole),
    postingPausesAt?.takeIf { overFreeSize }?.let { FreeSizeNotice(it, postingPaused) },
)
