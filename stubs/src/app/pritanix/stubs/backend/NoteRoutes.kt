// Part of the stand-in for the app's backend (see LocalBackend.kt): notes, live-note holds, comments,
// revisions (authorize → PUT each part to its signed URL → append), media, the signed blob URLs
// themselves, and the saved-sticker library.
package app.pritanix.stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Each handler reads and changes the shared BackendState, since the server runs every handler
 * under that state's lock. An upload request stores its slots under a random token and returns
 * signed PUT URLs. The blob handler keeps bytes only when the signature is unexpired and the size
 * and SHA-256 match the slot. Posting a revision needs that token before expiry, every slot
 * filled, and a baseSequence equal to the note's current sequence. The revision then becomes
 * sequence base + 1, and the other conversation members get a recorded push event.
 */
object NoteRoutes {

    private fun BackendState.slotFor(part: JsonObject?): Slot {
        part ?: throw ApiError(400, "VALIDATION_ERROR")
        val size = part["size"]?.jsonPrimitive?.longOrNull ?: throw ApiError(400, "VALIDATION_ERROR")
        val sha = part["sha256"]?.jsonPrimitive?.contentOrNull ?: throw ApiError(400, "VALIDATION_ERROR")
        val mime = part["mimeType"]?.takeIf { it !is JsonNull }?.jsonPrimitive?.contentOrNull
        return newSlot(size, sha, mime)
    }

    /** The lowest revision format every active device of the conversation's members can read. */
    private fun BackendState.minimumFormat(conversation: Conversation): Int =
        conversation.members.keys.flatMap { activeDevices(it) }.mapNotNull { it.maxRevisionFormatVersion }.minOrNull() ?: 1

    private fun BackendState.noteEvent(note: Note, event: String, actor: String, revisionId: String?) {
        val conversation = conversations[note.conversationId] ?: return
        push(conversation.members.keys - actor, mapOf(
            "eventType" to event, "conversationId" to note.conversationId, "noteId" to note.id,
            "revisionId" to (revisionId ?: ""), "senderUserId" to actor, "senderDisplayName" to name(actor),
        ))
    }

    private fun BackendState.addComments(note: Note, c: Call, inputs: JsonArray, roomId: String?): List<Comment> {
        val accepted = mutableListOf<Comment>()
        for (element in inputs) {
            val input = element.jsonObject
            val id = input["commentId"]?.jsonPrimitive?.contentOrNull ?: throw ApiError(400, "VALIDATION_ERROR")
            val body = input["body"]?.jsonPrimitive?.contentOrNull ?: throw ApiError(400, "VALIDATION_ERROR")
            ensure(body.isNotBlank() && body.toByteArray().size <= BackendState.MAX_COMMENT_BYTES, 400, "VALIDATION_ERROR")
            val existing = note.comments.firstOrNull { it.id == id }
            if (existing != null) { accepted += existing; continue }
            val comment = Comment(
                id, ++note.commentSequence, c.user.userId, c.device.deviceId, body,
                input["clientCreatedAt"]?.jsonPrimitive?.longOrNull ?: now(), now(), roomId,
            )
            note.comments += comment
            accepted += comment
            val conversation = conversations.getValue(note.conversationId)
            push(conversation.members.keys - c.user.userId, mapOf(
                "eventType" to "COMMENT_CREATED", "conversationId" to note.conversationId, "noteId" to note.id,
                "commentId" to id, "senderUserId" to c.user.userId, "senderDisplayName" to name(c.user.userId),
                "preview" to body.take(BackendState.PREVIEW_LENGTH), "silent" to "false",
                "direct" to (conversation.type == "DIRECT").toString(),
            ))
        }
        return accepted
    }

    /** Whether [userId] may fetch [media]: its owner, or someone who shares a relationship or conversation with the owner. */
    private fun BackendState.mayRead(media: Media, userId: String) =
        media.owner == userId || media.owner in AccountRoutes.related(this, userId)

    fun register(b: LocalBackend) {
        val s = b.state

        // ---- notes ----
        b.route("POST", "/api/v1/conversations/{conversationId}/notes") { c ->
            val me = c.user.userId
            val conversation = s.memberConversation(c.param("conversationId"), me)
            ensure(!s.postingPaused(conversation), 403, "POSTING_PAUSED")
            val note = Note(s.id("note"), conversation.id, me, s.now())
            c.stringOrNull("backgroundMediaId")?.let { id ->
                val media = s.media[id] ?: throw ApiError(404, "MEDIA_NOT_FOUND")
                ensure(s.mayRead(media, me), 403, "FORBIDDEN")
                note.backgroundMediaId = id
                note.backgroundIsPaper = media.isPaper
            }
            note.backgroundColor = c.intOrNull("backgroundColor")
            if (c.boolOrNull("live") == true) {
                note.liveStartedBy = me
                note.liveStartedAt = s.now()
                s.push(conversation.members.keys - me, mapOf(
                    "eventType" to "LIVE_NOTE_STARTED", "conversationId" to conversation.id, "noteId" to note.id,
                    "senderUserId" to me, "startedAt" to note.liveStartedAt.toString(),
                ))
            }
            s.notes[note.id] = note
            s.noteView(note)
        }
        b.route("GET", "/api/v1/conversations/{conversationId}/notes") { c ->
            val me = c.user.userId
            val conversation = s.memberConversation(c.param("conversationId"), me)
            mapOf("notes" to s.notes.values.filter {
                it.conversationId == conversation.id && s.visibleTo(it, me) &&
                    (it.currentRevisionId != null || it.creator == me || (it.liveStartedBy != null && !it.liveEnded))
            }.sortedByDescending { it.updatedAt }.map { s.noteView(it) })
        }
        b.route("GET", "/api/v1/notes/{noteId}") { c -> s.noteView(s.memberNote(c.param("noteId"), c.user.userId)) }
        b.route("DELETE", "/api/v1/notes/{noteId}") { c ->
            val me = c.user.userId
            val note = s.memberNote(c.param("noteId"), me)
            val role = s.conversation(note.conversationId).members[me]?.role
            // Deleting for everyone: its creator, or a group's owner or admin.
            ensure(note.creator == me || role == "OWNER" || role == "ADMIN", 403, "FORBIDDEN")
            note.deleted = true
            s.noteEvent(note, "NOTE_DELETED", me, null)
            Unit
        }
        b.route("DELETE", "/api/v1/notes/{noteId}/for-me") { c ->
            val me = c.user.userId
            s.memberNote(c.param("noteId"), me).hiddenFor += me
            Unit
        }
        b.route("POST", "/api/v1/notes/{noteId}/hold") { c ->
            val me = c.user.userId
            val note = s.memberNote(c.param("noteId"), me)
            ensure(note.holdBy == null || note.holdBy == me || (note.holdUntil ?: 0) <= s.now(), 409, "NOTE_HELD")
            note.holdBy = me
            note.holdUntil = s.now() + HOLD_MILLIS
            mapOf("noteId" to note.id, "expiresAt" to note.holdUntil)
        }
        b.route("DELETE", "/api/v1/notes/{noteId}/hold") { c ->
            val me = c.user.userId
            val note = s.memberNote(c.param("noteId"), me)
            if (note.holdBy == me) { note.holdBy = null; note.holdUntil = null }
            if (note.liveStartedBy != null && !note.liveEnded) {
                note.liveEnded = true
                s.conversations[note.conversationId]?.let { conversation ->
                    s.push(conversation.members.keys - me, mapOf(
                        "eventType" to "LIVE_NOTE_ENDED", "conversationId" to conversation.id, "noteId" to note.id,
                        "senderUserId" to me, "startedAt" to note.liveStartedAt.toString(),
                    ))
                }
            }
            // A discarded note that never got a drawing goes away.
            if (c.query("discard") == "true" && note.currentRevisionId == null) note.deleted = true
            Unit
        }

        // ---- comments ----
        b.route("GET", "/api/v1/conversations/{conversationId}/notes/{noteId}/comments") { c ->
            val me = c.user.userId
            val note = s.memberNote(c.param("noteId"), me)
            ensure(note.conversationId == c.param("conversationId"), 404, "NOT_FOUND")
            val before = c.query("before")?.toLongOrNull() ?: Long.MAX_VALUE
            val limit = (c.query("limit")?.toIntOrNull() ?: 50).coerceIn(1, 200)
            val older = note.comments.filter { it.sequence < before }
            val page = older.takeLast(limit)
            mapOf("comments" to page.map { s.commentView(it) }, "nextBefore" to if (older.size > page.size) page.first().sequence else null)
        }
        b.route("POST", "/api/v1/conversations/{conversationId}/notes/{noteId}/comments") { c ->
            val me = c.user.userId
            val note = s.memberNote(c.param("noteId"), me)
            ensure(note.conversationId == c.param("conversationId"), 404, "NOT_FOUND")
            ensure(note.currentRevisionId != null, 409, "NOTE_NOT_POSTED")
            val inputs = c.body["comments"] as? JsonArray ?: throw ApiError(400, "VALIDATION_ERROR")
            val accepted = s.addComments(note, c, inputs, c.stringOrNull("roomId"))
            mapOf("acceptedCommentIds" to accepted.map { it.id }, "comments" to accepted.map { s.commentView(it) })
        }

        // ---- revisions ----
        b.route("GET", "/api/v1/conversations/{conversationId}/revision-compatibility") { c ->
            val conversation = s.memberConversation(c.param("conversationId"), c.user.userId)
            mapOf("conversationId" to conversation.id, "minimumRevisionFormatVersion" to s.minimumFormat(conversation))
        }
        b.route("POST", "/api/v1/notes/{noteId}/revisions/uploads") { c ->
            val me = c.user.userId
            val note = s.memberNote(c.param("noteId"), me)
            val slots = linkedMapOf(
                "delta" to s.slotFor(c.objectOrNull("delta")),
                "overlay" to s.slotFor(c.objectOrNull("overlay")),
                "composite" to s.slotFor(c.objectOrNull("composite")),
            )
            (c.body["stickers"] as? JsonArray)?.forEachIndexed { index, part -> slots["sticker-$index"] = s.slotFor(part.jsonObject) }
            val expiresAt = s.now() + BackendState.URL_LIFETIME
            val pending = PendingRevision(s.id("rev"), note.id, me, slots, expiresAt)
            val token = s.randomToken()
            s.pendingRevisions[token] = pending
            mapOf(
                "revisionId" to pending.revisionId,
                "uploads" to slots.mapValues { (_, slot) ->
                    mapOf(
                        "url" to s.signedUrl("PUT", slot.key, expiresAt),
                        "headers" to mapOf("Content-Type" to (slot.mimeType ?: "application/octet-stream")),
                        "expiresAt" to expiresAt,
                    )
                },
                "uploadToken" to token,
            )
        }
        b.route("POST", "/api/v1/notes/{noteId}/revisions") { c ->
            val me = c.user.userId
            val note = s.memberNote(c.param("noteId"), me)
            val conversation = s.conversation(note.conversationId)
            val pending = s.pendingRevisions[c.string("uploadToken")]
            ensure(pending != null && pending.noteId == note.id && pending.userId == me, 403, "UPLOAD_TOKEN_INVALID")
            ensure(pending!!.expiresAt > s.now(), 410, "UPLOAD_EXPIRED")
            ensure(pending.slots.values.all { s.uploaded(it) }, 409, "UPLOAD_INCOMPLETE")
            ensure(!s.postingPaused(conversation), 403, "POSTING_PAUSED")
            val base = c.intOrNull("baseSequence") ?: throw ApiError(400, "VALIDATION_ERROR")
            ensure(base == note.currentSequence, 409, "STALE_BASE")
            val hash = c.string("contentHash").lowercase()
            ensure(hash == pending.slots.getValue("delta").sha256, 400, "CONTENT_HASH_MISMATCH")
            val format = c.intOrNull("formatVersion") ?: 1
            ensure(format <= s.minimumFormat(conversation), 422, "REVISION_FORMAT_UNSUPPORTED")
            val sessionId = c.stringOrNull("liveSessionId")
            val roomId = c.stringOrNull("roomId")
            if (sessionId != null || roomId != null) {
                val session = s.liveSessions.values.firstOrNull { it.id == sessionId || it.roomId == roomId }
                ensure(session != null && session.noteId == note.id && (roomId == null || session.roomId == roomId), 403, "ROOM_MISMATCH")
                ensure(c.device.deviceId in session!!.members, 403, "NOT_A_PARTICIPANT")
            }
            s.pendingRevisions.remove(c.string("uploadToken"))
            val comments = (c.body["comments"] as? JsonArray)?.let { s.addComments(note, c, it, roomId) }
            val revision = Revision(
                pending.revisionId, note.id, base + 1, base, me, c.device.deviceId, sessionId, roomId, hash,
                pending.slots.mapValues { it.value.key }, format, s.now(), comments?.map { it.id },
            )
            note.revisions += revision
            note.currentSequence = revision.sequence
            note.currentRevisionId = revision.id
            note.updatedAt = revision.createdAt
            s.recordPost(conversation, me)
            s.noteEvent(note, if (revision.sequence == 1) "NEW_NOTE" else "NOTE_MODIFIED", me, revision.id)
            s.revisionView(revision)
        }
        b.route("GET", "/api/v1/notes/{noteId}/revisions") { c ->
            val note = s.memberNote(c.param("noteId"), c.user.userId)
            mapOf("noteId" to note.id, "currentSequence" to note.currentSequence, "revisions" to note.revisions.map { s.revisionView(it) })
        }
        b.route("GET", "/api/v1/notes/{noteId}/revisions/{revisionId}/download") { c ->
            val note = s.memberNote(c.param("noteId"), c.user.userId)
            val revision = note.revisions.firstOrNull { it.id == c.param("revisionId") } ?: notFound()
            val expiresAt = s.now() + BackendState.URL_LIFETIME
            mapOf(
                "revisionId" to revision.id, "sequence" to revision.sequence, "contentHash" to revision.contentHash,
                "downloads" to revision.parts.mapValues { (_, key) -> mapOf("url" to s.signedUrl("GET", key, expiresAt), "expiresAt" to expiresAt) },
            )
        }
        b.route("DELETE", "/api/v1/notes/{noteId}/revisions/{revisionId}") { c ->
            val me = c.user.userId
            val note = s.memberNote(c.param("noteId"), me)
            val revision = note.revisions.firstOrNull { it.id == c.param("revisionId") } ?: notFound()
            ensure(revision.author == me, 403, "FORBIDDEN")
            // Only the newest revision can be taken back, so every later base stays valid.
            ensure(revision === note.revisions.last(), 409, "NOT_LATEST_REVISION")
            note.revisions.removeAt(note.revisions.lastIndex)
            val previous = note.revisions.lastOrNull()
            note.currentSequence = previous?.sequence ?: 0
            note.currentRevisionId = previous?.id
            note.updatedAt = s.now()
            s.noteEvent(note, "REVISION_REMOVED", me, revision.id)
            Unit
        }

        // ---- media ----
        b.route("POST", "/api/v1/media/uploads") { c ->
            val me = c.user.userId
            val mime = c.string("mimeType")
            ensure(mime.startsWith("image/"), 415, "UNSUPPORTED_MEDIA_TYPE")
            val width = c.intOrNull("width") ?: 0
            val height = c.intOrNull("height") ?: 0
            ensure(width > 0 && height > 0, 400, "VALIDATION_ERROR")
            val slot = s.newSlot(c.longOrNull("size") ?: -1, c.string("sha256"), mime)
            val media = Media(slot.key, me, mime, slot.size, width, height, slot.sha256, c.boolOrNull("isPaper") == true, s.now())
            val expiresAt = s.now() + BackendState.URL_LIFETIME
            val token = s.randomToken()
            s.pendingMedia[token] = PendingMedia(media, slot, expiresAt)
            mapOf(
                "mediaId" to media.id, "uploadUrl" to s.signedUrl("PUT", slot.key, expiresAt),
                "uploadHeaders" to mapOf("Content-Type" to mime), "expiresAt" to expiresAt, "uploadToken" to token,
            )
        }
        b.route("POST", "/api/v1/media") { c ->
            val me = c.user.userId
            val pending = s.pendingMedia[c.string("uploadToken")]
            ensure(pending != null && pending.media.owner == me, 403, "UPLOAD_TOKEN_INVALID")
            ensure(s.uploaded(pending!!.slot), 409, "UPLOAD_INCOMPLETE")
            s.pendingMedia.remove(c.string("uploadToken"))
            val media = pending.media
            s.media[media.id] = media
            mapOf(
                "mediaId" to media.id, "ownerUserId" to media.owner, "mediaType" to if (media.isPaper) "PAPER" else "IMAGE",
                "mimeType" to media.mimeType, "size" to media.size, "width" to media.width, "height" to media.height,
                "sha256" to media.sha256, "createdAt" to media.createdAt,
            )
        }
        b.route("GET", "/api/v1/media/{mediaId}/download") { c ->
            val media = s.media[c.param("mediaId")] ?: notFound()
            ensure(s.mayRead(media, c.user.userId), 404, "NOT_FOUND")
            s.mediaDownload(media)
        }

        // ---- the signed URLs ----
        val blob: Handler = { c ->
            val key = c.param("key")
            val expiresAt = c.query("exp")?.toLongOrNull() ?: 0
            ensure(c.query("sig") == s.sign(c.method, key, expiresAt) && expiresAt > s.now(), 403, "SIGNATURE_INVALID")
            if (c.method == "PUT") {
                val slot = s.slots[key] ?: notFound()
                ensure(c.bytes.size.toLong() == slot.size && BackendState.sha256Hex(c.bytes) == slot.sha256, 400, "CHECKSUM_MISMATCH")
                s.blobs[key] = c.bytes
                Reply(200)
            } else {
                val bytes = s.blobs[key] ?: notFound()
                Reply(200, bytes = bytes, contentType = s.slots[key]?.mimeType ?: "application/octet-stream")
            }
        }
        b.route("PUT", "/blob/{key}", blob)
        b.route("GET", "/blob/{key}", blob)

        // ---- sticker library ----
        b.route("GET", "/api/v1/me/stickers") { c ->
            val all = s.stickers[c.user.userId]?.values?.toList() ?: emptyList()
            val from = c.query("cursor")?.toIntOrNull() ?: 0
            val page = all.drop(from).take(STICKER_PAGE)
            mapOf(
                "stickers" to page.map { mapOf("stickerId" to it.id, "mediaId" to it.mediaId, "createdAt" to it.createdAt, "deletedAt" to it.deletedAt) },
                "nextCursor" to if (from + page.size < all.size) (from + page.size).toString() else null,
            )
        }
        b.route("PUT", "/api/v1/me/stickers/{id}") { c ->
            val me = c.user.userId
            val media = s.media[c.string("mediaId")] ?: throw ApiError(404, "MEDIA_NOT_FOUND")
            ensure(media.owner == me, 403, "FORBIDDEN")
            val library = s.stickers.getOrPut(me) { linkedMapOf() }
            val sticker = library.getOrPut(c.param("id")) { SavedSticker(c.param("id"), media.id, s.now()) }
            sticker.mediaId = media.id
            sticker.deletedAt = null
            mapOf("stickerId" to sticker.id, "mediaId" to sticker.mediaId, "createdAt" to sticker.createdAt, "deletedAt" to null)
        }
        b.route("DELETE", "/api/v1/me/stickers/{id}") { c ->
            val sticker = s.stickers[c.user.userId]?.get(c.param("id")) ?: notFound()
            if (sticker.deletedAt == null) sticker.deletedAt = s.now()
            Unit
        }
    }

    const val HOLD_MILLIS = 2L * 60 * 1000
    const val STICKER_PAGE = 100
}
