/*
 * Checks NibiDatabase's DAOs on a fresh in-memory Room database for each test, closed after each
 * one. The helpers fill each entity's constructor with fixed values, so only ids, owners,
 * payloads, states and times vary between rows. The migration test instead builds a version 1 file
 * by hand with raw SQLite and opens it through every migration.
 */
package app.pritanix.data.local

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.local.entity.CachedNoteEntity
import app.pritanix.data.local.entity.CachedRevisionEntity
import app.pritanix.data.local.entity.HiddenNoteEntity
import app.pritanix.data.local.entity.NoteCommentEntity
import app.pritanix.data.local.entity.PendingRevisionEntity
import app.pritanix.data.local.entity.SyncStateEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NibiDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, NibiDatabase::class.java).build()

    @After fun close() = db.close()

    private fun note(id: String, conversation: String, updatedAt: Long) =
        CachedNoteEntity(id, conversation, "u1", null, null, null, 1, 0, updatedAt, 0, false)

    private fun revision(id: String, noteId: String) =
        CachedRevisionEntity(id, noteId, 1, 0, "u1", "d1", null, "h", 0, 0, null)

    private fun pending(id: String, noteId: String, payload: String, createdAt: Long) =
        PendingRevisionEntity(id, noteId, 0, payload, null, "QUEUED", 0, null, createdAt, createdAt, null)

    private fun comment(id: String, body: String, state: String, pendingId: String? = null) =
        NoteCommentEntity("n1", id, "u1", "d1", body, 0, state, null, null, pendingId, 0)

    @Test fun pendingPayloadsAreStreamedWholeInQueueOrder() = runBlocking {
        val dao = db.pendingRevisionDao()
        // Over two 1 MiB chunks, with a two-byte character across the first chunk boundary.
        val big = "a".repeat(1048575) + "é" + "b".repeat(1048576)
        // p2 is inserted first but has the later creation time (2 against 1), so the expected
        // order p1, p2 is not insertion order.
        dao.upsert(pending("p2", "n1", "later", 2))
        // big is 1,048,575 + 2 + 1,048,576 = 2,097,153 UTF-8 bytes. The é takes bytes 1,048,575
        // and 1,048,576, one on each side of the 1 MiB boundary.
        dao.upsert(pending("p1", "n1", big, 1))
        assertEquals(listOf("p1", "p2"), dao.sendable().map { it.pendingId })
        // The payload must come back identical, with the é split across the boundary rebuilt.
        assertEquals(big, dao.find("p1")!!.payload)
        // latestFor returns the note's later row, p2.
        assertEquals("later", dao.latestFor("n1")!!.payload)
        assertEquals(2, dao.observeForNote("n1").first().size)
        dao.delete("p1")
        // Once p1 is deleted, readPayload gives null.
        assertNull(dao.readPayload("p1"))
    }

    @Test fun replacingAConversationPrunesUnlistedNotesAndTheirRevisions() = runBlocking {
        val dao = db.noteCacheDao()
        dao.upsertNote(note("keep", "c1", 1))
        dao.upsertNote(note("gone", "c1", 2))
        dao.upsertNote(note("other", "c2", 3))
        dao.insertAll(listOf(revision("r1", "keep"), revision("r2", "gone")))
        // The list for c1 holds keep with a new updatedAt, plus new; gone is not listed.
        dao.replaceConversation("c1", listOf(note("keep", "c1", 5), note("new", "c1", 4)))
        assertEquals(listOf("keep", "new"), dao.notes("c1").map { it.noteId })
        // Only r1 remains; r2 went with its note gone.
        assertEquals(listOf("r1"), dao.revisions("keep").map { it.revisionId } + dao.revisions("gone").map { it.revisionId })
        dao.hide(HiddenNoteEntity("new"))
        // A hidden note drops out of notes and findNote.
        assertEquals(listOf("keep"), dao.notes("c1").map { it.noteId })
        assertNull(dao.findNote("new"))
        // all still counts 3 rows: keep, the hidden new, and other from c2.
        assertEquals(3, dao.all().size)
    }

    @Test fun commentLimitsCountLiveAndCapturedBytesAndOrphanedCapturesAreSent() = runBlocking {
        val dao = db.noteCommentDao()
        dao.insert(comment("a", "hé", "LIVE"))
        dao.insert(comment("b", "xyz", "CAPTURED", pendingId = "p-missing"))
        dao.insert(comment("c", "saved", "SAVED"))
        // Room's ignore-on-conflict insert returns -1 for the duplicate id a, and the first body
        // stays.
        assertEquals(-1L, dao.insert(comment("a", "again", "LIVE")))
        // a (LIVE) and b (CAPTURED) count; c is SAVED and is left out.
        assertEquals(2, dao.countForNote("n1"))
        // "hé" is 3 UTF-8 bytes (h 1, é 2) and "xyz" is 3, so 6; the limit counts bytes, not
        // characters.
        assertEquals(6L, dao.totalBodyLength("n1"))
        // A captured comment whose pending revision is gone is sent on its own.
        assertEquals(listOf("b"), dao.captured().map { it.commentId })
        // Moves the note's one LIVE comment, a, into the captured state and returns that count.
        assertEquals(1, dao.queueCaptured("n1"))
        assertEquals(listOf("a", "b"), dao.captured().map { it.commentId })
    }

    @Test fun migrationsCarryTheFirstSchemaToTheCurrentOne() = runBlocking {
        // Deletes any file left by an earlier run, so the database starts at version 1.
        val file = context.getDatabasePath("migrated.db").apply { parentFile!!.mkdirs(); delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            // The hand-written version 1 schema has only sync_state, with one row to carry
            // through.
            it.execSQL("CREATE TABLE sync_state (resourceKey TEXT NOT NULL PRIMARY KEY, lastSyncedAt INTEGER NOT NULL)")
            it.execSQL("INSERT INTO sync_state VALUES ('relationships', 7)")
            it.version = 1
        }
        // All eighteen migrations, from 1 to 19, are chained; Room fails to open the file if any
        // step on the path is missing.
        val migrated = Room.databaseBuilder(context, NibiDatabase::class.java, file.path)
            .addMigrations(
                NibiDatabase.MIGRATION_1_2, NibiDatabase.MIGRATION_2_3, NibiDatabase.MIGRATION_3_4,
                NibiDatabase.MIGRATION_4_5, NibiDatabase.MIGRATION_5_6, NibiDatabase.MIGRATION_6_7,
                NibiDatabase.MIGRATION_7_8, NibiDatabase.MIGRATION_8_9, NibiDatabase.MIGRATION_9_10,
                NibiDatabase.MIGRATION_10_11, NibiDatabase.MIGRATION_11_12, NibiDatabase.MIGRATION_12_13,
                NibiDatabase.MIGRATION_13_14, NibiDatabase.MIGRATION_14_15, NibiDatabase.MIGRATION_15_16,
                NibiDatabase.MIGRATION_16_17, NibiDatabase.MIGRATION_17_18, NibiDatabase.MIGRATION_18_19,
            ).build()
        // Opening validates every table against the entities; the old row survives.
        assertEquals(SyncStateEntity("relationships", 7), migrated.syncStateDao().get("relationships"))
        // Writing to a table added by a later migration shows that it exists in the shape the
        // entity needs.
        migrated.noteCacheDao().upsertNote(note("n1", "c1", 1))
        assertEquals(1, migrated.noteCacheDao().all().size)
        migrated.close()
    }
}
