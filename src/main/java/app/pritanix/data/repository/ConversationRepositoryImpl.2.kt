/*
 * Keeps the user's conversation list in a local cache and serves it, using backend calls through
 * the API for changes. The central sync path is conversations(). It fetches the list, hands live
 * notes and comment summaries to their stores, and maps each entry to the domain type. It then
 * reconciles the cache: vanished direct chats are forgotten, vanished groups are flagged, and the
 * newer updatedAt is kept. Observers read only the cache through observe(), so the UI changes when
 * rows are upserted. The one piece of in-memory state is selectedId, which ensureDirect sets and
 * selected combines with the cached list. Most calls run on the io dispatcher and turn exceptions
 * into AppResult failures, rethrowing cancellation.
 */
package app.pritanix.data.repository

import app.pritanix.data.local.dao.ConversationCacheDao
import app.pritanix.data.local.dao.NoteCacheDao
import app.pritanix.data.local.dao.NoteCommentDao
import app.pritanix.data.local.dao.RelationshipCacheDao
import app.pritanix.data.local.entity.CachedConversationEntity
import app.pritanix.data.note.LiveNotesStore
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.ConversationMemberDto
import app.pritanix.data.remote.dto.CreateFriendRequestDto
import app.pritanix.data.remote.dto.StreakDto
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.conversation.ConversationMember
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.conversation.ConversationType
import app.pritanix.domain.conversation.EnsuredDirect
import app.pritanix.domain.conversation.LatestNote
import app.pritanix.domain.conversation.StreakRepair
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.note.LiveNote
import app.pritanix.domain.widget.WidgetRefreshScheduler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * As a singleton, every injection point shares one selectedId, so a selection made in one place is
 * seen by every collector of selected.
 */
@Singleton
class ConversationRepositoryImpl @Inject constructor(
    private val api: ControlPlaneApi,
    private val cache: ConversationCacheDao,
    private val notes: NoteCacheDao,

    private val relationships: RelationshipCacheDao,
    private val goneDirectChats: LocalConversationRemoval,
    @Named("io") private val io: CoroutineDispatcher,
    private val liveNotes: LiveNotesStore,

    private val comments: NoteCommentDao,
    private val widgets: WidgetRefreshScheduler?,
) : ConversationRepository {

    /** The id of the conversation last opened through [ensureDirect]. */
    private val selectedId = MutableStateFlow<String?>(null)

    /**
     * Each access builds a new combined flow. It emits null until an ensureDirect succeeds, and
     * also when the selected id is no longer among the cached rows.
     */
    override val selected: Flow<Conversation?>
        get() = combine(selectedId, observe()) { id, list -> list.firstOrNull { it.conversationId == id } }

    /**
     * flowOn moves the DAO query and the row-to-domain mapping onto the io dispatcher. Each cache
     * change therefore re-emits the whole mapped list.
     */
    override fun observe(): Flow<List<Conversation>> =
        cache.observeAll().map { rows -> rows.map { it.toDomain() } }.flowOn(io)

    /**
     * Returns the same flow as observe, with no filtering by conversation type.
     */
    override fun observeFriendConversations(): Flow<List<Conversation>> = observe()

    /**
     * Asks the backend for the direct conversation with [userId] and caches it, so it can be
     * opened before the next list refresh.
     */
    override suspend fun ensureDirect(userId: String): AppResult<EnsuredDirect> =
        withContext(io) {
            // A failure in the API call or the cache write becomes a Failure. selectedId changes
            // only in onSuccess, so a failed ensure keeps the previous selection.
            runCatching {
                val dto = api.ensureDirectConversation(CreateFriendRequestDto(userId))
                // Writes a stub only when the id is not cached yet. That makes the chat visible to
                // observe and selected at once, without replacing a fuller row.
                cacheConversationIfAbsent(dto.conversationId, userId)
                EnsuredDirect(dto.conversationId, dto.created)
            }
                .fold(
                    onSuccess = {
                        selectedId.value = it.conversationId
                        AppResult.Success(it)
                    },
                    onFailure = {
                        if (it is CancellationException) throw it
                        AppResult.Failure(it.toDomainError())
                    },
                )
        }

    /**
     * The AppResult of the listing is discarded. Callers see the outcome only through the cache
     * flows.
     */
    override suspend fun syncConversations() {
        conversations()
    }

    /** The list carries each conversation's latest note, so one listing refreshes both. */
    override suspend fun syncInbox() {
        conversations()
    }

    /** Refetches the list unless the cached group is already at [membershipVersion] or later. */
    override suspend fun refreshGroupState(conversationId: String, membershipVersion: Int) {
        // A missing row or a failed cache read both give null, which forces a refetch.
        val cached = withContext(io) { runCatching { cache.find(conversationId) }.getOrNull() }
        // For example, a cached version of 3 with an incoming 3 returns early, while an incoming 4
        // triggers a full listing.
        if (cached != null && cached.membershipVersion >= membershipVersion) return
        conversations()
    }

    /**
     * Inserts a minimal cached DIRECT row so the chat is addressable before the
     * next list refresh. No-op when a row already exists, so it never clobbers
     * fuller data.
     */
    override suspend fun cacheConversationIfAbsent(conversationId: String, peerUserId: String) {
        // The existence check comes first, so a complete row from an earlier listing is never
        // replaced by this stub.
        if (cache.existsById(conversationId)) return
        // A failed relationship read only costs the display name.
        val peerName = runCatching { relationships.all() }.getOrDefault(emptyList())
            .firstOrNull { it.peerUserId == peerUserId }
            ?.peerDisplayName.orEmpty()
        // One timestamp fills createdAt, updatedAt and cachedAt. A stub written while a listing is
        // in flight has cachedAt at or after that listing's clientNow, so that listing does not
        // treat it as a gone direct chat.
        val now = System.currentTimeMillis()
        // The only member listed is the peer, with role "MEMBER". The display name is empty when
        // no relationship matches.
        val members = listOf(
            ConversationMemberDto(userId = peerUserId, displayName = peerName, role = "MEMBER"),
        )
        // Latest note and streak stay null until a full listing replaces the row.
        cache.upsert(
            CachedConversationEntity(
                conversationId = conversationId,
                type = ConversationType.DIRECT.name,
                createdAt = now,
                updatedAt = now,
                membersJson = cacheJson.encodeToString(
                    ListSerializer(ConversationMemberDto.serializer()),
                    members,
                ),
                cachedAt = now,
                name = null,
                ownerUserId = null,
                membershipVersion = 1,
                inaccessible = false,
                latestNoteId = null,
                latestRevisionId = null,
                latestNoteAt = null,
                streakJson = null,
            ),
        )
    }

    /**
     * An empty cache is reported as an Offline failure rather than an empty success.
     */
    override suspend fun cachedConversations(): AppResult<List<Conversation>> =
        withContext(io) {
            runCatching { cache.all().map { it.toDomain() } }
                .fold(
                    onSuccess = { rows ->
                        if (rows.isEmpty()) AppResult.Failure(DomainError.Offline)
                        else AppResult.Success(rows)
                    },
                    onFailure = { AppResult.Failure(it.toDomainError()) },
                )
        }

    /**
     * The full `GET /conversations` call: rebuilds the live-notes store, seeds the
     * comment summaries and reconciles the conversation cache with the list.
     */
    override suspend fun conversations(): AppResult<List<Conversation>> =
        withContext(io) {
            // Captured before the network call, so only rows cached before the request started can
            // count as gone.
            val clientNow = System.currentTimeMillis()
            runCatching {
                val dtos = api.listConversations().conversations
                // Conversations without live notes map to empty lists. If an id repeats, associate
                // keeps the last entry.
                val liveByConversation = dtos.associate { dto ->
                    dto.conversationId to dto.liveNotes.map { live ->
                        LiveNote(
                            noteId = live.noteId,
                            conversationId = dto.conversationId,
                            startedByUserId = live.startedByUserId,
                            startedAt = live.startedAt,
                        )
                    }
                }
                // The whole map is passed in one call, including the empty lists.
                liveNotes.replaceAll(liveByConversation)
                // Seed the comment preview from the latest-note summaries the list
                // already returned.
                val listedSummaries = dtos.mapNotNullTo(ArrayList()) { dto ->
                    dto.latestNote?.let { it.noteId to it.comments }
                }
                // Only conversations that carry a latest note contribute a noteId-to-comments
                // pair.
                storeListedSummaries(comments, listedSummaries)
                // Any type string other than "DIRECT" becomes GROUP. Every listed conversation is
                // accessible.
                val converted = dtos.map { dto ->
                    Conversation(
                        conversationId = dto.conversationId,
                        type = if (dto.type == "DIRECT") ConversationType.DIRECT else ConversationType.GROUP,
                        createdAt = dto.createdAt,
                        updatedAt = dto.updatedAt,
                        members = dto.members.map { m ->
                            ConversationMember(
                                userId = m.userId,
                                displayName = m.displayName,
                                role = parseGroupRole(m.role),
                            )
                        },
                        name = dto.name,
                        ownerUserId = dto.ownerUserId,
                        membershipVersion = dto.membershipVersion,
                        inaccessible = false,
                        latestNote = dto.latestNote?.let {
                            // Only id, revision and time are kept here; the comment part went to
                            // storeListedSummaries.
                            LatestNote(
                                noteId = it.noteId,
                                revisionId = it.revisionId,
                                updatedAt = it.updatedAt,
                            )
                        },
                        streak = dto.streak?.toDomain(),
                    )
                }
                // Both lists are declared outside the inner block so the steps after it can use
                // them. They stay empty if the block fails before assigning them.
                var goneDirectIds: List<String> = emptyList()
                var streakChangedIds: List<String> = emptyList()
                // A failed cache reconciliation does not fail the listing.
                runCatching {
                    val cachedById = cache.all().associateBy { it.conversationId }
                    val listed = converted.map { it.conversationId }.toSet()
                    // These are cached rows the server no longer lists.
                    val unlisted = cachedById.values.filter { it.conversationId !in listed }
                    // Unlisted DIRECT chats cached before this call are gone.
                    goneDirectIds = unlisted
                        .filter { it.type == ConversationType.DIRECT.name && it.cachedAt < clientNow }
                        .map { it.conversationId }
                    // Unlisted groups stay cached, marked as removed.
                    val keptUnlisted = unlisted
                        .filter { it.conversationId !in goneDirectIds }
                        .map {
                            // Unlisted groups are flagged inaccessible. The only DIRECT rows left
                            // here are stubs cached at or after clientNow, and they are kept
                            // unchanged.
                            if (it.type != ConversationType.DIRECT.name) it.copy(inaccessible = true)
                            else it
                        }
                    val fresh = converted.map { conv ->
                        val cachedUpdatedAt = cachedById[conv.conversationId]?.updatedAt ?: 0L
                        // A newer local time wins. For example, a server value of 1000 against a
                        // cached 1500 keeps 1500, while an uncached conversation compares against
                        // 0 and keeps the server value.
                        conv.copy(updatedAt = maxOf(conv.updatedAt, cachedUpdatedAt)).toCache()
                    }
                    streakChangedIds = fresh
                        .filter { row ->
                            val existing = cachedById[row.conversationId]
                            // The encoded JSON strings are compared, and only conversations
                            // already cached count. A newly cached conversation never triggers a
                            // widget refresh.
                            existing != null && existing.streakJson != row.streakJson
                        }
                        .map { it.conversationId }
                    // One upsert writes the listed rows and the kept unlisted rows. Gone direct
                    // rows are left out and are removed by forget.
                    cache.upsertAll(fresh + keptUnlisted)
                }
                // This runs outside the inner runCatching, so an exception from forget reaches the
                // outer fold.
                goneDirectIds.forEach { goneDirectChats.forget(it, null) }
                // When no scheduler is injected, no refresh happens.
                streakChangedIds.forEach { widgets?.refresh(it) }
                // Returns the server-mapped list, so the updatedAt taken from the cache appears
                // only in the cache, not in this result.
                converted
            }
                .fold(
                    onSuccess = { AppResult.Success(it) },
                    onFailure = { throwable ->
                        if (throwable is CancellationException) throw throwable
                        // Offline degrades to whatever the cache holds.
                        val mapped = throwable.toDomainError()
                        val cachedRows = if (mapped is DomainError.Offline) {
                            // Only an Offline error falls back. If the cache read also fails, the
                            // Offline failure is returned; an empty cache here gives a success
                            // with an empty list.
                            runCatching { cache.all().map { it.toDomain() } }.getOrNull()
                        } else {
                            null
                        }
                        if (cachedRows != null) AppResult.Success(cachedRows)
                        else AppResult.Failure(mapped)
                    },
                )
        }

    /**
     * Drops everything cached about a conversation; failures are ignored.
     */
    override suspend fun forgetCached(conversationId: String) {
        runCatching {
            // Notes are deleted before the conversation row. If note deletion throws, the
            // conversation row remains.
            notes.deleteConversation(conversationId)
            cache.delete(conversationId)
        }
    }

    /**
     * Marks the cached conversation as inaccessible; failures are ignored.
     */
    override suspend fun markInaccessible(conversationId: String) {
        withContext(io) {
            // The result of runCatching is discarded, so the caller never learns whether the flag
            // was written.
            runCatching { cache.markInaccessible(conversationId) }
        }
    }

    override suspend fun deleteEmptyDirectConversation(conversationId: String): AppResult<Unit> =
        withContext(io) {
            runCatching {
                api.deleteEmptyDirectConversation(
                    CreateFriendRequestDto(conversationId),
                )
                // Makes the block's value Unit whatever the API call returns.
                Unit
            }
                .fold(
                    onSuccess = { AppResult.Success(Unit) },
                    onFailure = {
                        if (it is CancellationException) throw it
                        AppResult.Failure(it.toDomainError())
                    },
                )
        }

    /**
     * Purchases a streak repair. The local cache is updated only after the
     * server's streak is successfully converted; a failed cache write is ignored.
     */
    override suspend fun repairStreak(
        conversationId: String,
    ): AppResult<StreakRepair?> =
        withContext(io) {
            val response = runCatching {
                api.repairStreak(conversationId)
            }.getOrElse {
                if (it is CancellationException) throw it
                // Leaves withContext early with the mapped failure, so no cache or widget work
                // happens.
                return@withContext AppResult.Failure(it.toDomainError())
            }
            // A null conversion yields Malformed, even though the server call has already
            // succeeded.
            val streak = response.streak.toDomain()
                ?: return@withContext AppResult.Failure(DomainError.Malformed)
            runCatching {
                // A conversation that is not cached gets no new row; only an existing row's streak
                // is replaced.
                cache.find(conversationId)?.let {
                    val encoded = cacheJson.encodeToString(
                        StreakDto.serializer(),
                        streak.toDto(),
                    )
                    cache.upsert(
                        it.copy(streakJson = encoded),
                    )
                }
            }
            // Runs even when the cache write failed or no row existed.
            widgets?.refresh(conversationId)
            // repairsLeft is passed through from the response unchanged.
            AppResult.Success(StreakRepair(streak, response.repairsLeft))
        }

    override suspend fun streakRepairsLeft(): AppResult<Int?> =
        withContext(io) {
            runCatching {
                // The value may be null, and it is returned as a success as it stands.
                api.entitlements().streakRepairsLeft
            }
                .fold(
                    onSuccess = { AppResult.Success(it) },
                    onFailure = {
                        if (it is CancellationException) throw it
                        AppResult.Failure(it.toDomainError())
                    },
                )
        }

}
