/*
 * Runs each background worker once and checks what it left behind, either in the replacement
 * server's state or in the local cache and database. Each test first arranges data through the
 * signed-in api or the notes repository. It then calls work with the worker type and any input
 * pairs, expects Result.success, and checks the outcome. The outbox test writes pending-revision
 * rows straight into the table, so it sets each row's state and creation time itself.
 */
package app.pritanix

import androidx.room.Room
import androidx.work.ListenableWorker.Result
import app.pritanix.data.drawing.DraftEnvelopeDto
import app.pritanix.data.drawing.draftJson
import app.pritanix.data.drawing.toEnvelope
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.local.entity.PendingRevisionEntity
import app.pritanix.data.outbox.OutboxWorker
import app.pritanix.data.push.GroupAccessRevokedWorker
import app.pritanix.data.push.NotePushSyncWorker
import app.pritanix.data.push.ProfileRefreshWorker
import app.pritanix.data.push.PushTokenWorker
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.remote.dto.CreateNoteRequestDto
import app.pritanix.data.remote.dto.SaveStickerRequestDto
import app.pritanix.data.remote.dto.UpdateProfileRequestDto
import app.pritanix.data.repository.ConversationRepositoryImpl
import app.pritanix.data.repository.StickerLibraryWorker
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.drawing.EditKind
import app.pritanix.domain.error.AppResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

/**
 * Each worker, built by the real app's Hilt worker factory, does its work against the replacement server
 * (the outbox sends the drawings and comments of the canvas and comments screen tests; here, its order rule).
 */
class WorkersTest : SignedInApp() {
    @Test fun pushTokenWorkerRegistersTheToken() {
        assertEquals(Result.success(), work<PushTokenWorker>())
        // single fails unless this user has exactly one registered device, and that device must
        // carry the token the worker sent.
        assertEquals(fcmToken, backend.state.devices.values.single { it.userId == userId }.fcmToken)
    }

    /** A note's rows go in order: one held back (blocked) holds the later rows of its note, while other notes' rows go. */
    @Test fun outboxKeepsANotesLaterRowsBehindOneHeldBack() = runBlocking {
        val group = api.createGroup(CreateGroupRequestDto("Order")).conversationId
        // Two notes in one group: the first gets a blocked row ahead of a queued one, and the
        // second shows that other notes still send.
        val (held, free) = List(2) { (notes.create(group, null, null) as AppResult.Success).value.noteId }
        // p1 is created first (1L) and is BLOCKED, so it sits at the head of the held note's rows.
        notes.pending.upsert(PendingRevisionEntity("p1", held, 0, drawing(), null, "BLOCKED", 1, "DEVICE", 1L, 1L, null))
        // p2 is QUEUED and ready to send, but it was created after p1 (2L) on the same note, so it
        // must wait.
        notes.pending.upsert(PendingRevisionEntity("p2", held, 0, drawing(), null, "QUEUED", 0, null, 2L, 2L, null))
        // p3 is created last (3L) and is on the other note, so nothing holds it back.
        notes.pending.upsert(PendingRevisionEntity("p3", free, 0, drawing(), null, "QUEUED", 0, null, 3L, 3L, null))

        assertEquals(Result.success(), work<OutboxWorker>())
        // Expected: the held note has 0 revisions because p2 stayed behind p1, and the free note
        // has 1 because p3 was sent.
        assertEquals(listOf(0, 1), listOf(held, free).map { backend.state.notes.getValue(it).revisions.size })
    }

    /**
     * Encodes a one-stroke draft as the JSON envelope string that a pending row carries as its
     * payload.
     */
    private fun drawing() =
        draftJson.encodeToString(DraftEnvelopeDto.serializer(), toEnvelope(DrawingDraft(pending = listOf(stroke()), editOrder = listOf(EditKind.STROKE))))

    @Test fun profileRefreshWorkerStoresTheAvatar() {
        val avatar = uploadedImage()
        // The new avatar is set on the server only; the worker must fetch the profile to learn it.
        runBlocking { api.updateProfile(UpdateProfileRequestDto(avatarMediaId = avatar)) }
        assertEquals(Result.success(), work<ProfileRefreshWorker>("userId" to userId))
        // The cache can serve the avatar offline only if the worker downloaded and stored it.
        assertNotNull(notes.cache.verifiedOffline(avatar))
    }

    @Test fun notePushSyncWorkerPullsTheNote() {
        val conversation = runBlocking { api.createGroup(CreateGroupRequestDto("Sync")).conversationId }
        val noteId = runBlocking { api.createNote(conversation, CreateNoteRequestDto()).noteId }
        // The note exists only on the server; the worker gets its ids and the event type as input.
        assertEquals(Result.success(), work<NotePushSyncWorker>("conversationId" to conversation, "noteId" to noteId, "eventType" to "NOTE_CREATED"))
        assertEquals(conversation, runBlocking { (notes.cachedNote(noteId) as AppResult.Success).value?.conversationId })
    }

    @Test fun groupAccessRevokedWorkerMarksTheGroupRemoved() = runBlocking {
        val conversations = graph.conversations as ConversationRepositoryImpl
        val group = api.createGroup(CreateGroupRequestDto("Gone")).conversationId
        // Listing conversations once puts the group in the local cache, so the worker has a cached
        // row to mark.
        conversations.conversations()
        api.leaveGroup(group)
        assertEquals(Result.success(), work<GroupAccessRevokedWorker>("conversationId" to group))
        // The group's cached row is kept and flagged inaccessible, not deleted.
        assertEquals(true, (conversations.cachedConversations() as AppResult.Success).value.single { it.conversationId == group }.inaccessible)
    }

    @Test fun stickerLibraryWorkerPullsTheServerLibrary() = runBlocking {
        val media = uploadedImage()
        api.saveSticker("st1", SaveStickerRequestDto(media))
        assertEquals(Result.success(), work<StickerLibraryWorker>())
        // Opens the app's on-disk database by its file name to read what the worker wrote, and
        // closes it after the check.
        val db = Room.databaseBuilder(app, NibiDatabase::class.java, "nibi.db").build()
        assertEquals(media, db.stickerLibraryDao().get("st1")?.mediaId)
        db.close()
    }
}
