package app.pritanix.data.repository

import app.pritanix.data.local.entity.CachedConversationEntity
import app.pritanix.data.remote.dto.ConversationMemberDto
import app.pritanix.data.remote.dto.StreakDto
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.conversation.ConversationMember
import app.pritanix.domain.conversation.ConversationType
import app.pritanix.domain.conversation.LatestNote
import app.pritanix.domain.conversation.Streak
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

// JSON codec for the cached members and streak columns.
val cacheJson = Json { ignoreUnknownKeys = true }

/**
 * cachedAt is stamped when this runs, not taken from the conversation.
 */
fun Conversation.toCache(): CachedConversationEntity =
  CachedConversationEntity(
    conversationId = conversationId,
    type = type.name,
    createdAt = createdAt,
    updatedAt = updatedAt,
    membersJson = cacheJson.encodeToString(
      ListSerializer(app.pritanix.data.remote.dto.ConversationMemberDto.serializer()),
      members.map { member ->
        app.pritanix.data.remote.dto.ConversationMemberDto(
          userId = member.userId,
          displayName = member.displayName,
          role = member.role.name,
        )
      },
    ),
    cachedAt = System.currentTimeMillis(),
    name = name,
    ownerUserId = ownerUserId,
    membershipVersion = membershipVersion,
    inaccessible = inaccessible,
    latestNoteId = latestNote?.noteId,
    latestRevisionId = latestNote?.revisionId,
    latestNoteAt = latestNote?.updatedAt,
    streakJson = streak?.let { cacheJson.encodeToString(
      app.pritanix.data.remote.dto.StreakDto.serializer(),
      it.toDto(),
    ) },
  )

/**
 * An unknown type name becomes GROUP, unreadable members JSON gives an empty member list, and a
 * bad streak gives null. ignoreUnknownKeys lets JSON with extra fields still decode.
 */
fun CachedConversationEntity.toDomain(): Conversation =
  Conversation(
    conversationId = conversationId,
    type = runCatching { ConversationType.valueOf(type) }.getOrDefault(ConversationType.GROUP),
    createdAt = createdAt,
    updatedAt = updatedAt,
    members = runCatching {
      cacheJson.decodeFromString(
        ListSerializer(app.pritanix.data.remote.dto.ConversationMemberDto.serializer()),
        membersJson,
      )
    }.getOrDefault(emptyList()).map { dto ->
      ConversationMember(
        userId = dto.userId,
        displayName = dto.displayName,
        role = parseGroupRole(dto.role),
      )
    },
    name = name,
    ownerUserId = ownerUserId,
    membershipVersion = membershipVersion,
    inaccessible = inaccessible,
    latestNote = if (latestNoteId != null && latestRevisionId != null) {
      // When latestNoteAt is null but both ids are set, the conversation's own updatedAt stands in
      // as the note time.
      LatestNote(noteId = latestNoteId, revisionId = latestRevisionId, updatedAt = latestNoteAt ?: updatedAt)
    } else {
      // If only one of noteId or revisionId is stored, the latest note is dropped entirely.
      null
    },
    streak = streakJson?.let { runCatching {
      cacheJson.decodeFromString(app.pritanix.data.remote.dto.StreakDto.serializer(), it).toDomain()
    }.getOrNull() },
  )

/**
 * Only Active and Lapsed are encoded; any other subtype throws IllegalStateException, which
 * toCache does not catch.
 */
fun Streak.toDto(): app.pritanix.data.remote.dto.StreakDto = when (this) {
  is Streak.Active -> app.pritanix.data.remote.dto.StreakDto(
    state = "ACTIVE", days = days, endsAt = endsAt, yourTurn = yourTurn,
  )
  is Streak.Lapsed -> app.pritanix.data.remote.dto.StreakDto(
    state = "LAPSED", days = days, repairableUntil = repairableUntil,
  )
  else -> error("Unknown streak $this")
}

/**
 * A missing yourTurn becomes false, while a missing endsAt or repairableUntil, or any other state
 * string, yields null.
 */
fun app.pritanix.data.remote.dto.StreakDto.toDomain(): Streak? = when (state) {
  "ACTIVE" -> Streak.Active(days, endsAt ?: return null, yourTurn ?: false)
  "LAPSED" -> Streak.Lapsed(days, repairableUntil ?: return null)
  else -> null
}
